/*
 * Maps the fact_event table as a JPA entity whose explicit column names pin each field to its
 * column. The device and measurement type are plain integer keys, while the sensor, the three
 * units, the logger configuration and the event type are many-to-one links loaded as entities. One
 * measurement time can be held as a raw value plus SI, US and scaled values, each with its own
 * unit.
 */
package com.quanora.dw.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * An event of a logger configuration, with the sensor and value of the event types that carry one.
 */
@Entity
@Table(name = "fact_event")
public class Event
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	/**
	 * Plain integer columns, not relations: setting them loads nothing and JPA checks no matching
	 * row.
	 */
	@Column(name = "device_key")
	private Integer deviceKey;
	@Column(name = "measurement_type_key")
	private Integer measurementTypeKey;
	/**
	 * Links through sensor_key.
	 */
	@ManyToOne @JoinColumn(name = "sensor_key")
	private Sensor sensor;
	/**
	 * Nothing in this class derives the date and time keys from measurementTime, so whoever writes
	 * an event must set all three to agree.
	 */
	@Column(name = "date_key")
	private Integer dateKey;
	@Column(name = "time_key")
	private Integer timeKey;
	/**
	 * TIMESTAMP keeps both the date and the time of day.
	 */
	@Column(name = "measurement_time") @Temporal(TemporalType.TIMESTAMP)
	private Date measurementTime;
	/**
	 * Each value has its own unit link; three separate join columns are needed because all three
	 * point at UnitOfMeasure, and a shared default column name would clash.
	 */
	@Column(name = "raw_value")
	private Double rawValue;
	@Column(name = "si_value")
	private Double siValue;
	@ManyToOne @JoinColumn(name = "si_unit_key")
	private UnitOfMeasure siUnit;
	@Column(name = "us_value")
	private Double usValue;
	@ManyToOne @JoinColumn(name = "us_unit_key")
	private UnitOfMeasure usUnit;
	@Column(name = "scaled_value")
	private Double scaledValue;
	@ManyToOne @JoinColumn(name = "scaled_unit_key")
	private UnitOfMeasure scaledUnit;
	/**
	 * The logger configuration, that is, the launch the event belongs to.
	 */
	@ManyToOne @JoinColumn(name = "logger_config_key")
	private LoggerConfig loggerConfig;
	/**
	 * The event type decides whether the sensor and value fields apply, through
	 * EventType.hasValue.
	 */
	@ManyToOne @JoinColumn(name = "event_type_key")
	private EventType eventType;
	/**
	 * The event's own value, held as text and separate from the numeric readings.
	 */
	@Column(name = "event_value")
	private String eventValue;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Integer getDeviceKey() { return deviceKey; }
	public void setDeviceKey(Integer deviceKey) { this.deviceKey = deviceKey; }
	public Integer getMeasurementTypeKey() { return measurementTypeKey; }
	public void setMeasurementTypeKey(Integer measurementTypeKey) { this.measurementTypeKey = measurementTypeKey; }
	public Sensor getSensor() { return sensor; }
	public void setSensor(Sensor sensor) { this.sensor = sensor; }
	public Integer getDateKey() { return dateKey; }
	public void setDateKey(Integer dateKey) { this.dateKey = dateKey; }
	public Integer getTimeKey() { return timeKey; }
	public void setTimeKey(Integer timeKey) { this.timeKey = timeKey; }
	/**
	 * Returns the stored Date object itself, so changing it changes this entity.
	 */
	public Date getMeasurementTime() { return measurementTime; }
	public void setMeasurementTime(Date measurementTime) { this.measurementTime = measurementTime; }
	public Double getRawValue() { return rawValue; }
	public void setRawValue(Double rawValue) { this.rawValue = rawValue; }
	public Double getSiValue() { return siValue; }
	public void setSiValue(Double siValue) { this.siValue = siValue; }
	public UnitOfMeasure getSiUnit() { return siUnit; }
	public void setSiUnit(UnitOfMeasure siUnit) { this.siUnit = siUnit; }
	public Double getUsValue() { return usValue; }
	public void setUsValue(Double usValue) { this.usValue = usValue; }
	public UnitOfMeasure getUsUnit() { return usUnit; }
	public void setUsUnit(UnitOfMeasure usUnit) { this.usUnit = usUnit; }
	public Double getScaledValue() { return scaledValue; }
	public void setScaledValue(Double scaledValue) { this.scaledValue = scaledValue; }
	public UnitOfMeasure getScaledUnit() { return scaledUnit; }
	public void setScaledUnit(UnitOfMeasure scaledUnit) { this.scaledUnit = scaledUnit; }
	public LoggerConfig getLoggerConfig() { return loggerConfig; }
	public void setLoggerConfig(LoggerConfig loggerConfig) { this.loggerConfig = loggerConfig; }
	public EventType getEventType() { return eventType; }
	public void setEventType(EventType eventType) { this.eventType = eventType; }
	public String getEventValue() { return eventValue; }
	public void setEventValue(String eventValue) { this.eventValue = eventValue; }
}
