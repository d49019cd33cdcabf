/*
 * Names a unit of measure, ties it to one measurement type and flags whether it is active;
 * Products.getBasePrecision matches units to measures by id.
 */
package com.quanora.aurora.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class UnitOfMeasures
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	private String unitOfMeasure;
	@ManyToOne
	private MeasurementTypes measurementTypeId;
	/**
	 * The Short flag reads true in isActive() only when it is 1; null or 0 read false.
	 */
	private Short isActive;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public String getUnitOfMeasure() { return unitOfMeasure; }
	public void setUnitOfMeasure(String unitOfMeasure) { this.unitOfMeasure = unitOfMeasure; }
	public MeasurementTypes getMeasurementTypeId() { return measurementTypeId; }
	public void setMeasurementTypeId(MeasurementTypes measurementTypeId) { this.measurementTypeId = measurementTypeId; }
	public Short getIsActive() { return isActive; }
	public void setIsActive(Short isActive) { this.isActive = isActive; }

	public boolean isActive() { return isActive != null && isActive == 1; }
	/**
	 * Stores 1 for true and 0 for false, so the two setters can be mixed and isActive() stays
	 * consistent.
	 */
	public void setIsActive(boolean value) { this.isActive = (short) (value ? 1 : 0); }
}
