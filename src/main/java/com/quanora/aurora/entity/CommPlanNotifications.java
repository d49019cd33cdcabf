/*
 * Records, for one device and one plan notification rule, whether that notification was sent. The
 * sent marker is a nullable Integer, so an unset row is distinct from 0.
 */
package com.quanora.aurora.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class CommPlanNotifications
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	@ManyToOne
	private Devices deviceId;
	@ManyToOne
	private PlanNotificationRules planNotificationRuleId;
	/**
	 * Boxed Integer: null means never set, which differs from an explicit 0.
	 */
	private Integer notificationSent;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public Devices getDeviceId() { return deviceId; }
	public void setDeviceId(Devices deviceId) { this.deviceId = deviceId; }
	public PlanNotificationRules getPlanNotificationRuleId() { return planNotificationRuleId; }
	public void setPlanNotificationRuleId(PlanNotificationRules planNotificationRuleId) { this.planNotificationRuleId = planNotificationRuleId; }
	public Integer getNotificationSent() { return notificationSent; }
	public void setNotificationSent(Integer notificationSent) { this.notificationSent = notificationSent; }
}
