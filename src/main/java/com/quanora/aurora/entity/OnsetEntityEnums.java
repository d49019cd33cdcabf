/*
 * Enums whose ids map alarm conditions, alarm actions and comparison modifiers, named in code, to
 * rows of lookup tables.
 */
package com.quanora.aurora.entity;

/**
 * Lookup values that the code names; each id is the id of the matching lookup row.
 */
public class OnsetEntityEnums
{
	public enum AlarmConditionType
	{
		/**
		 * Ids are set explicitly, so adding or reordering constants leaves stored ids unchanged;
		 * persist getId() and never ordinal().
		 */
		SENSOR_THRESHOLD(1, "Sensor threshold"), BATTERY_LOW(2, "Battery low"), MEMORY_LOW(3, "Memory low"),
		SENSOR_FAILURE(4, "Sensor failure"), MISSED_CONNECTION(5, "Missed connection");

		private final int id;
		private final String commonName;

		AlarmConditionType(int id, String commonName)
		{
			this.id = id;
			this.commonName = commonName;
		}

		public int getId() { return id; }
		public String getCommonName() { return commonName; }
	}

	public enum AlarmActionType
	{
		/**
		 * Action types carry only an id, with no display name as the condition types have.
		 */
		EMAIL(1), TEXT_MESSAGE(2);

		private final int id;

		AlarmActionType(int id) { this.id = id; }

		public int getId() { return id; }
	}

	public enum ConditionValueModifier
	{
		ABOVE(1), BELOW(2), OUTSIDERANGE(3);

		private final int id;

		ConditionValueModifier(int id) { this.id = id; }

		public int getId() { return id; }
	}
}
