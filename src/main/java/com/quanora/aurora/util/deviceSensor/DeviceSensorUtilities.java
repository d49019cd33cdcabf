package com.quanora.aurora.util.deviceSensor;

import com.quanora.aurora.entity.DeviceSensors;
import com.quanora.aurora.util.sensor.SensorUtilities;

public class DeviceSensorUtilities
{
	private DeviceSensorUtilities() {}

	/** The sensor's label for the current conditions: its notes, or else its measurement type. */
	public static String conditionLabel(DeviceSensors deviceSensor)
	{
		// Blank or whitespace-only notes count as none; notes that are used come back untrimmed.
		if (deviceSensor.getSensorNotes() != null && !deviceSensor.getSensorNotes().trim().isEmpty())
			return deviceSensor.getSensorNotes();
		return SensorUtilities.displayMeasurementType(deviceSensor.getSensorId());
	}
}
