/*
 * Stores one condition entry of an alarm log with the value that tripped it. It links to its
 * AlarmLogs row as an entity but holds the alarm condition only as a plain Integer id, so no join
 * is made to AlarmConditions.
 */
package com.quanora.aurora.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class AlarmLogConditions
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	/**
	 * Owning side of AlarmLogs.alarmLogConditionsCollection: this field's value is what writes the
	 * foreign key column.
	 */
	@ManyToOne
	private AlarmLogs alarmLogId;
	private Integer alarmConditionId;
	private Double trippedValue;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public void setAlarmLogId(AlarmLogs alarmLogId) { this.alarmLogId = alarmLogId; }
	public Integer getAlarmConditionId() { return alarmConditionId; }
	public void setAlarmConditionId(Integer alarmConditionId) { this.alarmConditionId = alarmConditionId; }
	public Double getTrippedValue() { return trippedValue; }
	public void setTrippedValue(Double trippedValue) { this.trippedValue = trippedValue; }
}
