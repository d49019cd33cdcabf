/*
 * Maps one relay output on a device module: a numbered, labelled relay that belongs to a
 * DeviceModules row, which lists it through the deviceModuleId field, plus a Short active flag.
 */
package com.quanora.aurora.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class DeviceRelays
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	@ManyToOne
	private DeviceModules deviceModuleId;
	private Integer relayNumber;
	private String label;
	private Integer uid;
	private Short isActive;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public DeviceModules getDeviceModuleId() { return deviceModuleId; }
	public void setDeviceModuleId(DeviceModules deviceModuleId) { this.deviceModuleId = deviceModuleId; }
	public Integer getRelayNumber() { return relayNumber; }
	public void setRelayNumber(Integer relayNumber) { this.relayNumber = relayNumber; }
	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }
	public Integer getUid() { return uid; }
	public void setUid(Integer uid) { this.uid = uid; }
	public Short getIsActive() { return isActive; }
	public void setIsActive(Short isActive) { this.isActive = isActive; }

	/**
	 * Only a stored 1 is active; the boolean setter below writes 1 or 0, while setIsActive(Short)
	 * can store any value, including null, which reads as inactive.
	 */
	public boolean isActive() { return isActive != null && isActive == 1; }
	public void setIsActive(boolean value) { this.isActive = (short) (value ? 1 : 0); }
}
