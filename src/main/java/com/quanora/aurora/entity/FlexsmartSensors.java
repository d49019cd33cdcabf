/*
 * Maps a measurement description tied to a Sensors entry: the type name and its short form, the
 * unit of measure, the real value range and a base precision, with a creation time and a Short
 * active flag. The type and unit are held here as plain strings, not as links to the
 * MeasurementTypes or UnitOfMeasures tables.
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
public class FlexsmartSensors
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	@ManyToOne
	private Sensors sensorId;
	private String measurementType;
	private String measurementTypeShort;
	private String unitOfMeasure;
	/**
	 * The range bounds are nullable Float values, and this class does not enforce that the minimum
	 * lies below the maximum.
	 */
	private Float minValueReal;
	private Float maxValueReal;
	private Integer basePrecision;
	@Temporal(TemporalType.TIMESTAMP)
	private Date createdAt;
	private Short isActive;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public Sensors getSensorId() { return sensorId; }
	public void setSensorId(Sensors sensorId) { this.sensorId = sensorId; }
	public String getMeasurementType() { return measurementType; }
	public void setMeasurementType(String measurementType) { this.measurementType = measurementType; }
	public String getMeasurementTypeShort() { return measurementTypeShort; }
	public void setMeasurementTypeShort(String measurementTypeShort) { this.measurementTypeShort = measurementTypeShort; }
	public String getUnitOfMeasure() { return unitOfMeasure; }
	public void setUnitOfMeasure(String unitOfMeasure) { this.unitOfMeasure = unitOfMeasure; }
	public Float getMinValueReal() { return minValueReal; }
	public void setMinValueReal(Float minValueReal) { this.minValueReal = minValueReal; }
	public Float getMaxValueReal() { return maxValueReal; }
	public void setMaxValueReal(Float maxValueReal) { this.maxValueReal = maxValueReal; }
	public Integer getBasePrecision() { return basePrecision; }
	public void setBasePrecision(Integer basePrecision) { this.basePrecision = basePrecision; }
	public Date getCreatedAt() { return createdAt; }
	public void setCreatedAt(Date createdAt) { this.createdAt = createdAt; }
	public Short getIsActive() { return isActive; }
	public void setIsActive(Short isActive) { this.isActive = isActive; }

	/**
	 * Only a stored 1 counts as active; the boolean setter writes 1 or 0.
	 */
	public boolean isActive() { return isActive != null && isActive == 1; }
	public void setIsActive(boolean value) { this.isActive = (short) (value ? 1 : 0); }
}
