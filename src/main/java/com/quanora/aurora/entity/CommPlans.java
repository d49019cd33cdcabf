/*
 * Stores one communication plan: its number, duration, allowed bytes, tracking length and kilobyte
 * rounding. The plan number can be set but not read back through this class.
 */
package com.quanora.aurora.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
public class CommPlans
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	private String planNum;
	private Integer duration;
	/**
	 * A Long, so allowances above Integer.MAX_VALUE (2147483647 bytes) fit.
	 */
	private Long bytesAllowed;
	private Integer trackingLen;
	/**
	 * A kilobyte rounding step kept as a nullable Integer.
	 */
	private Integer roundToKb;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public void setPlanNum(String planNum) { this.planNum = planNum; }
	public Integer getDuration() { return duration; }
	public void setDuration(Integer duration) { this.duration = duration; }
	public Long getBytesAllowed() { return bytesAllowed; }
	public void setBytesAllowed(Long bytesAllowed) { this.bytesAllowed = bytesAllowed; }
	public Integer getTrackingLen() { return trackingLen; }
	public void setTrackingLen(Integer trackingLen) { this.trackingLen = trackingLen; }
	public Integer getRoundToKb() { return roundToKb; }
	public void setRoundToKb(Integer roundToKb) { this.roundToKb = roundToKb; }
}
