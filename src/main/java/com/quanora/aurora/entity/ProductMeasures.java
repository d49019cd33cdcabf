/*
 * One measurement a product supports, with its type, unit, value range, sensor bit size and three
 * Short flags. Products.getBasePrecision scans these rows to pick the bit size and range for a
 * type and unit.
 */
package com.quanora.aurora.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class ProductMeasures
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	@ManyToOne
	private Products productId;
	@ManyToOne
	private MeasurementTypes measurementTypeId;
	@ManyToOne
	private UnitOfMeasures unitOfMeasureId;
	/**
	 * Each flag reads true only when it holds 1; null, 0 or any other value reads false.
	 */
	private Short isActive;
	private Short isSi;
	private Short isDefaultValue;
	/**
	 * When null, Products.getBasePrecision falls back to the product's own min and max.
	 */
	private Float minValueReal;
	private Float maxValueReal;
	/**
	 * Null or 0 makes Products.getBasePrecision use 12 bits.
	 */
	private Integer sensorBitSize;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public Products getProductId() { return productId; }
	public void setProductId(Products productId) { this.productId = productId; }
	public MeasurementTypes getMeasurementTypeId() { return measurementTypeId; }
	public void setMeasurementTypeId(MeasurementTypes measurementTypeId) { this.measurementTypeId = measurementTypeId; }
	public UnitOfMeasures getUnitOfMeasureId() { return unitOfMeasureId; }
	public void setUnitOfMeasureId(UnitOfMeasures unitOfMeasureId) { this.unitOfMeasureId = unitOfMeasureId; }
	public Short getIsActive() { return isActive; }
	public void setIsActive(Short isActive) { this.isActive = isActive; }
	/**
	 * isSi and isDefaultValue have only a Short setter here and are read through their boolean
	 * methods.
	 */
	public void setIsSi(Short isSi) { this.isSi = isSi; }
	public void setIsDefaultValue(Short isDefaultValue) { this.isDefaultValue = isDefaultValue; }
	public Float getMinValueReal() { return minValueReal; }
	public void setMinValueReal(Float minValueReal) { this.minValueReal = minValueReal; }
	public Float getMaxValueReal() { return maxValueReal; }
	public void setMaxValueReal(Float maxValueReal) { this.maxValueReal = maxValueReal; }
	public Integer getSensorBitSize() { return sensorBitSize; }
	public void setSensorBitSize(Integer sensorBitSize) { this.sensorBitSize = sensorBitSize; }

	public boolean isActive() { return isActive != null && isActive == 1; }
	/**
	 * Overload of the Short setter: true stores 1 and false stores 0, so isActive() reads back the
	 * same value.
	 */
	public void setIsActive(boolean value) { this.isActive = (short) (value ? 1 : 0); }
	public boolean isSi() { return isSi != null && isSi == 1; }
	public boolean isDefaultValue() { return isDefaultValue != null && isDefaultValue == 1; }
}
