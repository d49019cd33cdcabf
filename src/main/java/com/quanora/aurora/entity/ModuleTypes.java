/*
 * Maps a lookup row naming a module kind by a string; Modules rows refer to it through their
 * many-to-one moduleTypes link.
 */
package com.quanora.aurora.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * Kind of a module, e.g. "peripheral" or "communications".
 */
@Entity
public class ModuleTypes
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	private String moduleType;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public String getModuleType() { return moduleType; }
	public void setModuleType(String moduleType) { this.moduleType = moduleType; }
}
