/*
 * Maps a staged reading with a generated Long id, a timestamp and a value, linked many-to-one to
 * the DeviceSensors row it came from.
 */
package com.quanora.aurora.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * A reading of a device sensor on its way into the observation table.
 */
@Entity
public class ObservationsEtl
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	/**
	 * DeviceSensors holds a transient observationsEtl list instead of a mapped collection back to
	 * this row, so that list is filled only through its setter.
	 */
	@ManyToOne
	private DeviceSensors deviceSensorId;
	private Long timestamp;
	private Double value;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public DeviceSensors getDeviceSensorId() { return deviceSensorId; }
	public void setDeviceSensorId(DeviceSensors deviceSensorId) { this.deviceSensorId = deviceSensorId; }
	public Long getTimestamp() { return timestamp; }
	public void setTimestamp(Long timestamp) { this.timestamp = timestamp; }
	public Double getValue() { return value; }
	public void setValue(Double value) { this.value = value; }
}
