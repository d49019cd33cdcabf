package com.quanora.dil;

public class DeviceInterfaceUtilities
{
	private DeviceInterfaceUtilities() {}

	/**
	 * The web address of a deployment's alarms, under the base address of the system property
	 * alarm.base.url (default http://localhost).
	 */
	public static String getAlarmURL(Integer userId, Integer deploymentId)
	{
		// For ids 7 and 12 this gives base + "/alarms?userId=7&deploymentId=12". A null id is
		// written as the text null.
		return System.getProperty("alarm.base.url", "http://localhost") + "/alarms?userId=" + userId
				+ "&deploymentId=" + deploymentId;
	}
}
