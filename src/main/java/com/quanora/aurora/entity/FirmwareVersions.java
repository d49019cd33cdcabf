/*
 * Maps a lookup row holding one firmware version string under a generated integer id; Devices
 * keeps its own firmwareVersion string rather than a link to this table.
 */
package com.quanora.aurora.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
public class FirmwareVersions
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	private String firmwareVersion;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public String getFirmwareVersion() { return firmwareVersion; }
	public void setFirmwareVersion(String firmwareVersion) { this.firmwareVersion = firmwareVersion; }
}
