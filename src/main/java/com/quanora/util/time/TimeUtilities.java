/*
 * Formats the span between two millisecond times as rough English words, coarsening from seconds
 * to years as the span grows.
 */
package com.quanora.util.time;

public class TimeUtilities
{
	private TimeUtilities() {}

	/**
	 * The distance between two times in words, with no "ago" or "from now": callers add their own.
	 */
	public static String distanceOfTimeInWords(long fromMillis, long toMillis, boolean includeSeconds)
	{
		long seconds = Math.abs(toMillis - fromMillis) / 1000;
		// Minutes are rounded, so 89 seconds gives 1 minute and 90 gives 2; the checks below
		// return at the first band the count falls under.
		long minutes = Math.round(seconds / 60.0);
		if (minutes < 1)
			return includeSeconds ? plural(seconds, "second") : "less than a minute";
		if (minutes < 45)
			return plural(minutes, "minute");
		if (minutes < 90)
			return "about 1 hour";
		if (minutes < 1440)
			return "about " + Math.round(minutes / 60.0) + " hours";
		if (minutes < 2880)
			return "1 day";
		if (minutes < 43200)
			return Math.round(minutes / 1440.0) + " days";
		if (minutes < 525600)
			return plural(Math.max(1, Math.round(minutes / 43200.0)), "month");
		// Years are truncated, not rounded: 1,000,000 minutes gives 1 year.
		return "about " + plural(minutes / 525600, "year");
	}

	private static String plural(long n, String unit)
	{
		return n + " " + unit + (n == 1 ? "" : "s");
	}
}
