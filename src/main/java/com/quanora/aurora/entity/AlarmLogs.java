/*
 * Records one alarm event for a deployment: the alarm id as a plain Integer, a reason text, the
 * time, and acknowledged and active flags. Its condition entries cascade with it and load in id
 * order.
 */
package com.quanora.aurora.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class AlarmLogs
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	@ManyToOne
	private Deployments deploymentId;
	/**
	 * A plain id, not an Alarms reference, so the log row does not depend on a loaded alarm
	 * entity.
	 */
	private Integer alarmId;
	private String alarmReason;
	@Temporal(TemporalType.TIMESTAMP)
	private Date alarmAt;
	private Short isAcknowledged;
	private Short isActive;
	@OneToMany(mappedBy = "alarmLogId", cascade = CascadeType.ALL) @OrderBy("id")
	private List<AlarmLogConditions> alarmLogConditionsCollection = new ArrayList<AlarmLogConditions>();

	public AlarmLogs()
	{
	}

	/**
	 * The primitive shorts are boxed into the Short fields; deploymentId is left null and must be
	 * set separately.
	 */
	public AlarmLogs(Integer id, Integer alarmId, String alarmReason, Date alarmAt, short isAcknowledged, short isActive)
	{
		this.id = id;
		this.alarmId = alarmId;
		this.alarmReason = alarmReason;
		this.alarmAt = alarmAt;
		this.isAcknowledged = isAcknowledged;
		this.isActive = isActive;
	}

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public Deployments getDeploymentId() { return deploymentId; }
	public void setDeploymentId(Deployments deploymentId) { this.deploymentId = deploymentId; }
	public Integer getAlarmId() { return alarmId; }
	public void setAlarmId(Integer alarmId) { this.alarmId = alarmId; }
	public String getAlarmReason() { return alarmReason; }
	public Date getAlarmAt() { return alarmAt; }
	public Short getIsActive() { return isActive; }
	public void setIsActive(Short isActive) { this.isActive = isActive; }
	public List<AlarmLogConditions> getAlarmLogConditionsCollection() { return alarmLogConditionsCollection; }

	/**
	 * Appends to the in-memory list only. The key column is written from the condition's own
	 * alarmLogId, so that must be set as well.
	 */
	public void addAlarmLogCondition(AlarmLogConditions condition) { alarmLogConditionsCollection.add(condition); }
}
