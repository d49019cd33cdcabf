/*
 * Holds one lookup row of the estimate table. Only kbPerCall can be read back; the four key
 * columns have setters only.
 */
package com.quanora.aurora.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * Estimated kilobytes of one TCP connection for a rounding power, sensor count, logging and connection interval (minutes).
 */
@Entity
public class CommPlanByteEstimations
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	/**
	 * The key values are nullable boxed numbers, and the intervals are Double, so fractional
	 * minutes can be stored.
	 */
	private Integer roundPower;
	private Integer numSensors;
	private Double logIntervalMin;
	private Double connIntervalMin;
	/**
	 * The estimated size in kilobytes for the key values on this row.
	 */
	private Double kbPerCall;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public void setRoundPower(Integer roundPower) { this.roundPower = roundPower; }
	public void setNumSensors(Integer numSensors) { this.numSensors = numSensors; }
	public void setLogIntervalMin(Double logIntervalMin) { this.logIntervalMin = logIntervalMin; }
	public void setConnIntervalMin(Double connIntervalMin) { this.connIntervalMin = connIntervalMin; }
	public Double getKbPerCall() { return kbPerCall; }
	public void setKbPerCall(Double kbPerCall) { this.kbPerCall = kbPerCall; }
}
