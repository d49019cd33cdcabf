/*
 * Stores one condition of an alarm: its type and value modifier, the device sensor it watches, the
 * channel number, the low, high and clear limits, and the tripped value with its formatted text.
 * The active flag is a Short, and isActive() reads only 1 as true, which is what Alarms uses to
 * pick its active conditions.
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
public class AlarmConditions
{
	/**
	 * Generated by the database on insert and null until then.
	 */
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	@ManyToOne
	private Alarms alarmId;
	@ManyToOne
	private AlarmConditionTypes conditionTypeId;
	@ManyToOne
	private ConditionValueModifiers conditionValueModifierId;
	/**
	 * Points at the device-sensor link row, not at the sensor itself.
	 */
	@ManyToOne
	private DeviceSensors deviceSensorId;
	/**
	 * The limits are nullable Double, so an unset limit is stored as null, not 0.
	 */
	private Double lowLimit;
	private Double highLimit;
	private Double clearLimit;
	/**
	 * The number and its formatted text are set separately, and neither setter updates the other.
	 */
	private Double trippedValue;
	private String formattedTrippedValue;
	private Integer sensorChannelNumber;
	private Short isActive;
	/**
	 * Stored with both date and time.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date updatedAt;
	private Integer updatedBy;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public Alarms getAlarmId() { return alarmId; }
	public void setAlarmId(Alarms alarmId) { this.alarmId = alarmId; }
	public AlarmConditionTypes getConditionTypeId() { return conditionTypeId; }
	public void setConditionTypeId(AlarmConditionTypes conditionTypeId) { this.conditionTypeId = conditionTypeId; }
	public ConditionValueModifiers getConditionValueModifierId() { return conditionValueModifierId; }
	public void setConditionValueModifierId(ConditionValueModifiers conditionValueModifierId) { this.conditionValueModifierId = conditionValueModifierId; }
	public DeviceSensors getDeviceSensorId() { return deviceSensorId; }
	public void setDeviceSensorId(DeviceSensors deviceSensorId) { this.deviceSensorId = deviceSensorId; }
	public Double getLowLimit() { return lowLimit; }
	public void setLowLimit(Double lowLimit) { this.lowLimit = lowLimit; }
	public Double getHighLimit() { return highLimit; }
	public void setHighLimit(Double highLimit) { this.highLimit = highLimit; }
	public Double getClearLimit() { return clearLimit; }
	public void setClearLimit(Double clearLimit) { this.clearLimit = clearLimit; }
	public Double getTrippedValue() { return trippedValue; }
	public void setTrippedValue(Double trippedValue) { this.trippedValue = trippedValue; }
	public String getFormattedTrippedValue() { return formattedTrippedValue; }
	public void setFormattedTrippedValue(String formattedTrippedValue) { this.formattedTrippedValue = formattedTrippedValue; }
	public Integer getSensorChannelNumber() { return sensorChannelNumber; }
	public void setSensorChannelNumber(Integer sensorChannelNumber) { this.sensorChannelNumber = sensorChannelNumber; }
	public Short getIsActive() { return isActive; }
	public void setIsActive(Short isActive) { this.isActive = isActive; }
	public Date getUpdatedAt() { return updatedAt; }
	public void setUpdatedAt(Date updatedAt) { this.updatedAt = updatedAt; }
	public Integer getUpdatedBy() { return updatedBy; }
	public void setUpdatedBy(Integer updatedBy) { this.updatedBy = updatedBy; }

	/**
	 * Null or any value other than 1 counts as inactive, so such rows are left out of
	 * Alarms.getActiveAlarmConditionsCollection().
	 */
	public boolean isActive() { return isActive != null && isActive == 1; }
	/**
	 * Stores 1 for true and 0 for false.
	 */
	public void setIsActive(boolean value) { this.isActive = (short) (value ? 1 : 0); }
}
