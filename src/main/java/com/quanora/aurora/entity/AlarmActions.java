/*
 * Stores one action of an alarm: the alarm, the action type, an e-mail address and whether the
 * action fires on trip and on clear. All three flags are Short columns, and the boolean helpers
 * treat only 1 as true.
 */
package com.quanora.aurora.entity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class AlarmActions
{
	/**
	 * Filled by the database's identity column on insert; it is null before persist.
	 */
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	@ManyToOne
	private Alarms alarmId;
	@ManyToOne
	private AlarmActionTypes alarmActionTypeId;
	private String emailAddress;
	private Short tripAction;
	private Short clearAction;
	private Short isActive;
	@Temporal(TemporalType.TIMESTAMP)
	private Date updatedAt;
	private Integer updatedBy;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public Alarms getAlarmId() { return alarmId; }
	public void setAlarmId(Alarms alarmId) { this.alarmId = alarmId; }
	public AlarmActionTypes getAlarmActionTypeId() { return alarmActionTypeId; }
	public void setAlarmActionTypeId(AlarmActionTypes alarmActionTypeId) { this.alarmActionTypeId = alarmActionTypeId; }
	public String getEmailAddress() { return emailAddress; }
	public void setEmailAddress(String emailAddress) { this.emailAddress = emailAddress; }
	public void setTripAction(Short tripAction) { this.tripAction = tripAction; }
	public void setClearAction(Short clearAction) { this.clearAction = clearAction; }
	public Short getIsActive() { return isActive; }
	public void setIsActive(Short isActive) { this.isActive = isActive; }
	public Date getUpdatedAt() { return updatedAt; }
	public void setUpdatedAt(Date updatedAt) { this.updatedAt = updatedAt; }
	public Integer getUpdatedBy() { return updatedBy; }
	public void setUpdatedBy(Integer updatedBy) { this.updatedBy = updatedBy; }

	/**
	 * A null flag reads as false, 1 as true, and any other value, for example 2, as false.
	 */
	public boolean isActive() { return isActive != null && isActive == 1; }
	/**
	 * Boolean overload of the Short setter; it stores 1 or 0, so a value written here always reads
	 * back through isActive().
	 */
	public void setIsActive(boolean value) { this.isActive = (short) (value ? 1 : 0); }
	/**
	 * Same rule as isActive(): only 1 is true. There is no boolean setter, so these flags are
	 * written as Short.
	 */
	public boolean isTripAction() { return tripAction != null && tripAction == 1; }
	public boolean isClearAction() { return clearAction != null && clearAction == 1; }
}
