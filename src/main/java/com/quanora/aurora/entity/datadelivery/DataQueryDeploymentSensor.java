/*
 * Picks one sensor of a deployment in a data query and gives it an export column sequence number.
 */
package com.quanora.aurora.entity.datadelivery;

import com.quanora.aurora.entity.Sensors;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

@Entity
public class DataQueryDeploymentSensor
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	/**
	 * Owning side of the deployment link that DataQueryDeployment's sensor list is mapped by.
	 */
	@ManyToOne
	private DataQueryDeployment dataQueryDeploymentId;
	/**
	 * Sensors compare by id, so two links to the same saved sensor hold equal sensors even when
	 * they are loaded separately.
	 */
	@ManyToOne
	private Sensors sensor;
	private Integer exportColumnSequenceNum;
	/**
	 * Transient, so the serial number is never saved or loaded; it is null on every fetched row
	 * until a caller sets it.
	 */
	@Transient
	private String deviceSerialNumber;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public DataQueryDeployment getDataQueryDeploymentId() { return dataQueryDeploymentId; }
	public void setDataQueryDeploymentId(DataQueryDeployment dataQueryDeploymentId) { this.dataQueryDeploymentId = dataQueryDeploymentId; }
	public Sensors getSensor() { return sensor; }
	public void setSensor(Sensors sensor) { this.sensor = sensor; }
	public Integer getExportColumnSequenceNum() { return exportColumnSequenceNum; }
	public void setExportColumnSequenceNum(Integer exportColumnSequenceNum) { this.exportColumnSequenceNum = exportColumnSequenceNum; }
	public String getDeviceSerialNumber() { return deviceSerialNumber; }
	public void setDeviceSerialNumber(String deviceSerialNumber) { this.deviceSerialNumber = deviceSerialNumber; }
}
