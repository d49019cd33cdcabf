/*
 * Stores one numbered alarm of a deployment, tied to a sensor by serial number, with Short flags
 * for active, tripped, written-to-device and to-be-deleted. It also holds trip, clear and update
 * times and cascaded lists of conditions and actions. Three transient flags carry per-report-cycle
 * state that is never stored; each new or loaded instance starts with them false until the setters
 * are called.
 */
package com.quanora.aurora.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

@Entity
public class Alarms
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	@ManyToOne
	private Deployments deploymentId;
	private Short alarmNo;
	/**
	 * A serial string, not a reference to a Sensors row, so no foreign key ties the alarm to a
	 * sensor.
	 */
	private String sensorSerialNumber;
	private String alarmTitle;
	/**
	 * Like the other Short flags, the boolean helpers below read it as true only when it is 1;
	 * to-be-deleted has a setter only.
	 */
	private Short isActive;
	private Short isTripped;
	private Short writtenToDevice;
	private Short toBeDeleted;
	/**
	 * Tripped and cleared times are separate columns, and neither setter changes the other or
	 * isTripped.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date trippedAt;
	@Temporal(TemporalType.TIMESTAMP)
	private Date clearedAt;
	@Temporal(TemporalType.TIMESTAMP)
	private Date updatedAt;
	private Integer updatedBy;
	/**
	 * Mapped by AlarmConditions.alarmId. Cascading ALL means persisting or removing the alarm does
	 * the same to its conditions, which load in id order.
	 */
	@OneToMany(mappedBy = "alarmId", cascade = CascadeType.ALL) @OrderBy("id")
	private List<AlarmConditions> alarmConditionsCollection = new ArrayList<AlarmConditions>();
	/**
	 * Same mapping and cascade for the actions, through AlarmActions.alarmId.
	 */
	@OneToMany(mappedBy = "alarmId", cascade = CascadeType.ALL) @OrderBy("id")
	private List<AlarmActions> alarmActionsCollection = new ArrayList<AlarmActions>();
	@Transient
	private boolean recentlyTripped;
	@Transient
	private boolean recentlyCleared;
	@Transient
	private boolean wasTripped;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public Deployments getDeploymentId() { return deploymentId; }
	public void setDeploymentId(Deployments deploymentId) { this.deploymentId = deploymentId; }
	public Short getAlarmNo() { return alarmNo; }
	public void setAlarmNo(Short alarmNo) { this.alarmNo = alarmNo; }
	public String getSensorSerialNumber() { return sensorSerialNumber; }
	public void setSensorSerialNumber(String sensorSerialNumber) { this.sensorSerialNumber = sensorSerialNumber; }
	public String getAlarmTitle() { return alarmTitle; }
	public void setAlarmTitle(String alarmTitle) { this.alarmTitle = alarmTitle; }
	public Short getIsActive() { return isActive; }
	public void setIsActive(Short isActive) { this.isActive = isActive; }
	public Short getIsTripped() { return isTripped; }
	public void setIsTripped(Short isTripped) { this.isTripped = isTripped; }
	public Short getWrittenToDevice() { return writtenToDevice; }
	public void setWrittenToDevice(Short writtenToDevice) { this.writtenToDevice = writtenToDevice; }
	public void setToBeDeleted(Short toBeDeleted) { this.toBeDeleted = toBeDeleted; }
	public Date getTrippedAt() { return trippedAt; }
	public void setTrippedAt(Date trippedAt) { this.trippedAt = trippedAt; }
	public Date getClearedAt() { return clearedAt; }
	public void setClearedAt(Date clearedAt) { this.clearedAt = clearedAt; }
	public Date getUpdatedAt() { return updatedAt; }
	public void setUpdatedAt(Date updatedAt) { this.updatedAt = updatedAt; }
	public Integer getUpdatedBy() { return updatedBy; }
	public void setUpdatedBy(Integer updatedBy) { this.updatedBy = updatedBy; }
	public List<AlarmConditions> getAlarmConditionsCollection() { return alarmConditionsCollection; }
	public List<AlarmActions> getAlarmActionsCollection() { return alarmActionsCollection; }
	public void setRecentlyTripped(boolean recentlyTripped) { this.recentlyTripped = recentlyTripped; }
	public void setRecentlyCleared(boolean recentlyCleared) { this.recentlyCleared = recentlyCleared; }
	public void setWasTripped(boolean wasTripped) { this.wasTripped = wasTripped; }

	/**
	 * Null or any value other than 1 reads as false.
	 */
	public boolean isActive() { return isActive != null && isActive == 1; }
	public void setIsActive(boolean value) { this.isActive = (short) (value ? 1 : 0); }
	public boolean isTripped() { return isTripped != null && isTripped == 1; }
	/**
	 * Stores 1 or 0 for isTripped without touching trippedAt.
	 */
	public void setIsTripped(boolean value) { this.isTripped = (short) (value ? 1 : 0); }
	/**
	 * Read-only helper; writtenToDevice is written only as a Short.
	 */
	public boolean isWrittenToDevice() { return writtenToDevice != null && writtenToDevice == 1; }

	/** Tripped in the report cycle being processed. */
	public boolean isRecentlyTripped() { return recentlyTripped; }
	/** Cleared in the report cycle being processed. */
	public boolean isRecentlyCleared() { return recentlyCleared; }
	/** Tripped before the report cycle being processed. */
	public boolean wasTripped() { return wasTripped; }

	/** The rows whose isActive flag is set. */
	public List<AlarmConditions> getActiveAlarmConditionsCollection() { return ActiveRows.of(alarmConditionsCollection, AlarmConditions::isActive); }

	/** The rows whose isActive flag is set. */
	public List<AlarmActions> getActiveAlarmActionsCollection() { return ActiveRows.of(alarmActionsCollection, AlarmActions::isActive); }
}
