/*
 * Stores how readings of one device sensor are rescaled into a named series with its own unit and
 * decimal precision. The rescaling is kept either as a multiplier and offset or as two pairs of
 * real and scaled end points. The two AsDouble methods return a multiplier and an offset in either
 * case.
 */
package com.quanora.aurora.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import com.quanora.xfer.scaling.ScalingConverter;

@Entity
public class ScaledSeries
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	@ManyToOne
	private DeviceSensors deviceSensorId;
	private String name;
	private String unit;
	private Integer scalingType;
	private Double multiplier;
	/**
	 * OFFSET is a reserved word in SQL, so the field maps to column offset_value.
	 */
	@Column(name = "offset_value")
	private Double offset;
	/**
	 * The four end points are read only when multiplier is null, through endPoints().
	 */
	private Double realLow;
	private Double realHigh;
	private Double scaledLow;
	private Double scaledHigh;
	private Integer decimalPrecision;
	private Short isActive;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public DeviceSensors getDeviceSensorId() { return deviceSensorId; }
	public void setDeviceSensorId(DeviceSensors deviceSensorId) { this.deviceSensorId = deviceSensorId; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getUnit() { return unit; }
	public void setUnit(String unit) { this.unit = unit; }
	public Integer getScalingType() { return scalingType; }
	public void setScalingType(Integer scalingType) { this.scalingType = scalingType; }
	public Double getMultiplier() { return multiplier; }
	public void setMultiplier(Double multiplier) { this.multiplier = multiplier; }
	public Double getOffset() { return offset; }
	public void setOffset(Double offset) { this.offset = offset; }
	public Double getRealLow() { return realLow; }
	public void setRealLow(Double realLow) { this.realLow = realLow; }
	public Double getRealHigh() { return realHigh; }
	public void setRealHigh(Double realHigh) { this.realHigh = realHigh; }
	public Double getScaledLow() { return scaledLow; }
	public void setScaledLow(Double scaledLow) { this.scaledLow = scaledLow; }
	public Double getScaledHigh() { return scaledHigh; }
	public void setScaledHigh(Double scaledHigh) { this.scaledHigh = scaledHigh; }
	public Integer getDecimalPrecision() { return decimalPrecision; }
	public void setDecimalPrecision(Integer decimalPrecision) { this.decimalPrecision = decimalPrecision; }
	public Short getIsActive() { return isActive; }
	public void setIsActive(Short isActive) { this.isActive = isActive; }

	/**
	 * Reads true only when the stored flag is 1; null reads false.
	 */
	public boolean isActive() { return isActive != null && isActive == 1; }
	public void setIsActive(boolean value) { this.isActive = (short) (value ? 1 : 0); }

	/**
	 * The multiplier and offset as numbers; a series stored by its end points has the slope and
	 * offset of those, and a series without an offset has offset 0.
	 */
	public double getMultiplierAsDouble() { return multiplier != null ? multiplier : endPoints().getSlope(); }
	/**
	 * The source depends on multiplier alone: with multiplier null, the end points give the offset
	 * and any stored offset is ignored. For example, multiplier 2.5 with offset null gives 2.5 and
	 * 0.
	 */
	public double getOffsetAsDouble() { return multiplier == null ? endPoints().scale(0) : offset == null ? 0 : offset; }

	/**
	 * A new converter is built on each call, so each AsDouble method builds its own and nothing is
	 * cached between calls.
	 */
	private ScalingConverter endPoints() { return new ScalingConverter(realLow, realHigh, scaledLow, scaledHigh); }
}
