/*
 * Maps one row of the observation table: a reading with its time, source key, measurement type,
 * unit and value.
 */
package com.quanora.aurora.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A stored reading: sensor_id is "<device serial>:<sensor serial>", timestamp epoch ms, value in SI.
 */
@Entity
@Table(name = "observation")
public class Observation
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	private Long timestamp;
	/**
	 * Only sensor_id and measurement_type get explicit column names; the other fields use the
	 * provider's default column naming.
	 */
	@Column(name = "sensor_id")
	private String sensorId;
	@Column(name = "measurement_type")
	private String measurementType;
	private String uom;
	/**
	 * This is a nullable Double, so a stored null comes back as null, and unboxing it throws
	 * NullPointerException.
	 */
	private Double value;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Long getTimestamp() { return timestamp; }
	public void setTimestamp(Long timestamp) { this.timestamp = timestamp; }
	public String getSensorId() { return sensorId; }
	public void setSensorId(String sensorId) { this.sensorId = sensorId; }
	public String getMeasurementType() { return measurementType; }
	public void setMeasurementType(String measurementType) { this.measurementType = measurementType; }
	public String getUom() { return uom; }
	public void setUom(String uom) { this.uom = uom; }
	public Double getValue() { return value; }
	public void setValue(Double value) { this.value = value; }
}
