/*
 * Maps one interval setting of a device module: each row ties a DeviceModules entry to an
 * IntervalTypes kind and holds an amount, plus a Short active flag. DeviceModules lists these rows
 * through its intervals collection, which is mapped by the deviceModuleId field here.
 */
package com.quanora.aurora.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class DeviceModuleIntervals
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	@ManyToOne
	private DeviceModules deviceModuleId;
	@ManyToOne
	private IntervalTypes intervalTypeId;
	private Long amount;
	private Short isActive;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public DeviceModules getDeviceModuleId() { return deviceModuleId; }
	public void setDeviceModuleId(DeviceModules deviceModuleId) { this.deviceModuleId = deviceModuleId; }
	public IntervalTypes getIntervalTypeId() { return intervalTypeId; }
	public void setIntervalTypeId(IntervalTypes intervalTypeId) { this.intervalTypeId = intervalTypeId; }
	public Long getAmount() { return amount; }
	public void setAmount(Long amount) { this.amount = amount; }
	public Short getIsActive() { return isActive; }
	public void setIsActive(Short isActive) { this.isActive = isActive; }

	/**
	 * Only the stored value 1 counts as active; null, 0 or any other number reads as false.
	 */
	public boolean isActive() { return isActive != null && isActive == 1; }
	public void setIsActive(boolean value) { this.isActive = (short) (value ? 1 : 0); }
}
