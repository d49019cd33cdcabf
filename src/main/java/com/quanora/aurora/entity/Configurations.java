/*
 * Stores one configuration value of a deployment, tagged with a configuration type and an active
 * flag. Deployments filters these rows by isActive(), and doPostLoadActions reads the description
 * entry through ConfigurationsUtilities.
 */
package com.quanora.aurora.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class Configurations
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	@ManyToOne
	private Deployments deploymentId;
	@ManyToOne
	private ConfigurationTypes configurationTypeId;
	/**
	 * A single string column serves every configuration type.
	 */
	private String value;
	private Short isActive;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public Deployments getDeploymentId() { return deploymentId; }
	public void setDeploymentId(Deployments deploymentId) { this.deploymentId = deploymentId; }
	public ConfigurationTypes getConfigurationTypeId() { return configurationTypeId; }
	public void setConfigurationTypeId(ConfigurationTypes configurationTypeId) { this.configurationTypeId = configurationTypeId; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
	public Short getIsActive() { return isActive; }
	public void setIsActive(Short isActive) { this.isActive = isActive; }

	/**
	 * Only 1 counts as active; null or any other value is left out of
	 * Deployments.getActiveConfigurationsCollection().
	 */
	public boolean isActive() { return isActive != null && isActive == 1; }
	public void setIsActive(boolean value) { this.isActive = (short) (value ? 1 : 0); }
}
