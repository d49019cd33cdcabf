package com.quanora.aurora.entity;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Kind of an alarm action: e-mail or text message (ids of OnsetEntityEnums.AlarmActionType).
 */
@Entity
public class AlarmActionTypes
{
	/**
	 * Not generated. Each id is set by hand to match an enum id.
	 */
	@Id
	private Integer id;
	private String alarmActionType;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public void setAlarmActionType(String alarmActionType) { this.alarmActionType = alarmActionType; }
}
