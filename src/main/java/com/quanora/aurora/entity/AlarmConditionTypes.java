/*
 * Maps a fixed-id alarm condition type row to its AlarmConditionType constant. The id is assigned
 * by hand, not generated, so it has to match a constant's id.
 */
package com.quanora.aurora.entity;

import com.quanora.aurora.entity.OnsetEntityEnums.AlarmConditionType;
import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class AlarmConditionTypes
{
	@Id
	private Integer id;
	private String alarmType;
	private Integer sensorLevel;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public String getAlarmType() { return alarmType; }
	public void setAlarmType(String alarmType) { this.alarmType = alarmType; }
	public Integer getSensorLevel() { return sensorLevel; }
	public void setSensorLevel(Integer sensorLevel) { this.sensorLevel = sensorLevel; }

	/** The type whose id is this row's id, or null. */
	public AlarmConditionType getType()
	{
		// Scans every constant and returns the first whose id equals this row's id; a null id or
		// an id with no match gives null.
		for (AlarmConditionType type : AlarmConditionType.values())
			if (id != null && type.getId() == id)
				return type;
		return null;
	}
}
