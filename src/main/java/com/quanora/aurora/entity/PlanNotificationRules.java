package com.quanora.aurora.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * A warning rule of a communication plan: a share of the byte limit (above 0) or of the plan period (below 0).
 */
@Entity
public class PlanNotificationRules
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	@ManyToOne
	private CommPlans commPlanId;
	/**
	 * The sign picks the basis: 75 warns at 75 percent of the byte limit, and -50 warns at 50
	 * percent of the plan period.
	 */
	private Integer percentOfBytesLimit;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public CommPlans getCommPlanId() { return commPlanId; }
	public void setCommPlanId(CommPlans commPlanId) { this.commPlanId = commPlanId; }
	public Integer getPercentOfBytesLimit() { return percentOfBytesLimit; }
	public void setPercentOfBytesLimit(Integer percentOfBytesLimit) { this.percentOfBytesLimit = percentOfBytesLimit; }
}
