/*
 * Maps the dim_device table as a JPA entity: a database-generated device key, the serial number,
 * the firmware version and a link to the device's product.
 */
package com.quanora.dw.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "dim_device")
public class Device
{
	/**
	 * The key stays null until the database assigns it on insert.
	 */
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer deviceKey;
	private String serialNumber;
	/**
	 * Many-to-one, so many devices may share one product row.
	 */
	@ManyToOne
	private Product product;
	/**
	 * Firmware version is stored as free text with no format check.
	 */
	private String firmwareVersion;

	public Integer getDeviceKey() { return deviceKey; }
	public void setDeviceKey(Integer deviceKey) { this.deviceKey = deviceKey; }
	public String getSerialNumber() { return serialNumber; }
	public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }
	public Product getProduct() { return product; }
	public void setProduct(Product product) { this.product = product; }
	public String getFirmwareVersion() { return firmwareVersion; }
	public void setFirmwareVersion(String firmwareVersion) { this.firmwareVersion = firmwareVersion; }
}
