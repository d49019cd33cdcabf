/*
 * Stores one connection of a deployment, with its time and a Short active flag. Unlike the other
 * child rows it has no boolean isActive() helper.
 */
package com.quanora.aurora.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * One connection of a deployment's device, at connectedAt (epoch ms).
 */
@Entity
public class Connections
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	@ManyToOne
	private Deployments deploymentId;
	/**
	 * Write-only through this class: there is a setter but no getter.
	 */
	private Long connectedAt;
	/**
	 * No boolean helper here, so callers compare the Short value themselves.
	 */
	private Short isActive;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public Deployments getDeploymentId() { return deploymentId; }
	public void setDeploymentId(Deployments deploymentId) { this.deploymentId = deploymentId; }
	public void setConnectedAt(Long connectedAt) { this.connectedAt = connectedAt; }
	public Short getIsActive() { return isActive; }
	public void setIsActive(Short isActive) { this.isActive = isActive; }
}
