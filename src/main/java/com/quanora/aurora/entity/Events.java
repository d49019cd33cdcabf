/*
 * Maps one event recorded for a deployment: a typed string value, the moment it happened, an
 * active flag and the creator. The type comes from EventTypes and the deployment from Deployments,
 * both through many-to-one links.
 */
package com.quanora.aurora.entity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class Events
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	@ManyToOne
	private EventTypes eventTypeId;
	private String value;
	/**
	 * The event moment is held as a Long, while the creation time is a Date stored as a timestamp,
	 * so the two values come in different forms.
	 */
	private Long eventAt;
	@ManyToOne
	private Deployments deploymentId;
	/**
	 * A Short flag with no boolean helpers here, unlike the device child entities.
	 */
	private Short isActive;
	@Temporal(TemporalType.TIMESTAMP)
	private Date createdAt;
	private Integer createdBy;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public EventTypes getEventTypeId() { return eventTypeId; }
	public void setEventTypeId(EventTypes eventTypeId) { this.eventTypeId = eventTypeId; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
	public Long getEventAt() { return eventAt; }
	public void setEventAt(Long eventAt) { this.eventAt = eventAt; }
	public Deployments getDeploymentId() { return deploymentId; }
	public void setDeploymentId(Deployments deploymentId) { this.deploymentId = deploymentId; }
	public Short getIsActive() { return isActive; }
	public void setIsActive(Short isActive) { this.isActive = isActive; }
	public Date getCreatedAt() { return createdAt; }
	public void setCreatedAt(Date createdAt) { this.createdAt = createdAt; }
	public Integer getCreatedBy() { return createdBy; }
	public void setCreatedBy(Integer createdBy) { this.createdBy = createdBy; }
}
