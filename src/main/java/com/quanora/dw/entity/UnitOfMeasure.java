/*
 * A JPA entity for a row of dim_unit_of_measure: a generated key, the unit's label and a
 * many-to-one join to the measurement type the unit belongs to, which Observation and Sensor
 * reference for each of their unit roles.
 */
package com.quanora.dw.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "dim_unit_of_measure")
public class UnitOfMeasure
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer unitOfMeasureKey;
	private String unitOfMeasure;
	@ManyToOne
	private MeasurementType measurementType;

	public Integer getUnitOfMeasureKey() { return unitOfMeasureKey; }
	public String getUnitOfMeasure() { return unitOfMeasure; }
	public void setUnitOfMeasure(String unitOfMeasure) { this.unitOfMeasure = unitOfMeasure; }
	public MeasurementType getMeasurementType() { return measurementType; }
	public void setMeasurementType(MeasurementType measurementType) { this.measurementType = measurementType; }
}
