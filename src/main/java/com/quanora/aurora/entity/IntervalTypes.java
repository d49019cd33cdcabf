/*
 * Maps a lookup row naming an interval kind by a string; DeviceModuleIntervals rows point at it
 * through intervalTypeId and pair it with an amount.
 */
package com.quanora.aurora.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * Kind of an interval: "logging", "sampling", "day" or "night" (connections).
 */
@Entity
public class IntervalTypes
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	private String intervalType;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public String getIntervalType() { return intervalType; }
	public void setIntervalType(String intervalType) { this.intervalType = intervalType; }
}
