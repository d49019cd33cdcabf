/*
 * Maps a module catalog entry with a code string and a many-to-one link to its ModuleTypes kind;
 * each DeviceModules row points at one of these entries when a module sits in a device slot.
 */
package com.quanora.aurora.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class Modules
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	private String moduleCode;
	@ManyToOne
	private ModuleTypes moduleTypes;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public String getModuleCode() { return moduleCode; }
	public void setModuleCode(String moduleCode) { this.moduleCode = moduleCode; }
	public ModuleTypes getModuleTypes() { return moduleTypes; }
	public void setModuleTypes(ModuleTypes moduleTypes) { this.moduleTypes = moduleTypes; }
}
