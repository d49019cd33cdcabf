/*
 * A JPA entity for a row of dim_measurement_type: a database-generated key with a measurement
 * type's full and short name, which Observation, Sensor and UnitOfMeasure reference through
 * many-to-one joins.
 */
package com.quanora.dw.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "dim_measurement_type")
public class MeasurementType
{
	/**
	 * Null until the row is inserted; the IDENTITY strategy takes the value from the table's
	 * auto-increment column.
	 */
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer measurementTypeKey;
	private String measurementTypeName;
	private String measurementTypeShort;

	public Integer getMeasurementTypeKey() { return measurementTypeKey; }
	public void setMeasurementTypeKey(Integer measurementTypeKey) { this.measurementTypeKey = measurementTypeKey; }
	public String getMeasurementTypeName() { return measurementTypeName; }
	public void setMeasurementTypeName(String measurementTypeName) { this.measurementTypeName = measurementTypeName; }
	public String getMeasurementTypeShort() { return measurementTypeShort; }
	public void setMeasurementTypeShort(String measurementTypeShort) { this.measurementTypeShort = measurementTypeShort; }
}
