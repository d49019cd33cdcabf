package com.quanora.aurora.util.deploymentintervals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.quanora.aurora.entity.DeploymentIntervals;

public class DeploymentIntervalsUtilities
{
	private DeploymentIntervalsUtilities() {}

	/**
	 * The logging interval and the day and night connection intervals, under "logging", "day" and
	 * "night" (the names of their interval types); a kind the deployment has not is left out.
	 */
	public static Map<String, DeploymentIntervals> getLoggingAndConnectionIntervals(List<DeploymentIntervals> intervals)
	{
		Map<String, DeploymentIntervals> map = new HashMap<String, DeploymentIntervals>();
		for (DeploymentIntervals interval : intervals)
			map.put(interval.getIntervalTypeId().getIntervalType().toLowerCase(), interval);
		return map;
	}

	/**
	 * Connections per day in day mode ("dayMode") and night mode ("nightMode"), as Doubles. Without
	 * a night interval the day interval covers all 1440 minutes and night mode is 0; with one, each
	 * covers half the day.
	 */
	public static Map<String, Double> connectionsPerDay(DeploymentIntervals day, DeploymentIntervals night)
	{
		Map<String, Double> map = new HashMap<String, Double>();
		// Amount is in milliseconds. A day amount of 300000 is 5 minutes, giving 1440 / 5 = 288
		// connections a day, or 720 / 5 = 144 when a night interval is given. A zero amount gives
		// Infinity, not an exception.
		double dayMinutes = day.getAmount() / 1000.0 / 60;
		if (night == null)
		{
			map.put("dayMode", 1440 / dayMinutes);
			map.put("nightMode", 0.0);
		}
		else
		{
			map.put("dayMode", 720 / dayMinutes);
			map.put("nightMode", 720 / (night.getAmount() / 1000.0 / 60));
		}
		return map;
	}
}
