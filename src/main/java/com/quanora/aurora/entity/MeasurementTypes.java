/*
 * Maps a measurement type with its full and short names and owns the units of measure that belong
 * to it. The units are mapped by the unit's measurementTypeId field, loaded ordered by id and
 * cascaded on every operation.
 */
package com.quanora.aurora.entity;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

@Entity
public class MeasurementTypes
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	private String measurementType;
	private String measurementTypeShort;
	/**
	 * The unit's measurementTypeId field owns the foreign key, so link a unit by setting that
	 * field; removing this type also removes its units through the cascade.
	 */
	@OneToMany(mappedBy = "measurementTypeId", cascade = CascadeType.ALL) @OrderBy("id")
	private List<UnitOfMeasures> unitOfMeasuresCollection = new ArrayList<UnitOfMeasures>();

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public String getMeasurementType() { return measurementType; }
	public void setMeasurementType(String measurementType) { this.measurementType = measurementType; }
	public String getMeasurementTypeShort() { return measurementTypeShort; }
	public void setMeasurementTypeShort(String measurementTypeShort) { this.measurementTypeShort = measurementTypeShort; }
	public List<UnitOfMeasures> getUnitOfMeasuresCollection() { return unitOfMeasuresCollection; }

	/** The rows whose isActive flag is set. */
	public List<UnitOfMeasures> getActiveUnitOfMeasuresCollection() { return ActiveRows.of(unitOfMeasuresCollection, UnitOfMeasures::isActive); }
}
