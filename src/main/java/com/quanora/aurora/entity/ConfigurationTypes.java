/*
 * Stores the name of one configuration kind, which Configurations rows point to.
 */
package com.quanora.aurora.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * Kind of a deployment configuration: "fileprefix", "description" or "savetext".
 */
@Entity
public class ConfigurationTypes
{
	/**
	 * Unlike the fixed-id type tables, this id is generated by the database on insert.
	 */
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	private String configurationType;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public String getConfigurationType() { return configurationType; }
	public void setConfigurationType(String configurationType) { this.configurationType = configurationType; }
}
