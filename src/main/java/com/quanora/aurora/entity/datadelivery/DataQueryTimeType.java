/*
 * Maps a lookup table of time units to a JPA entity with a database-generated integer key and the
 * unit name as a string.
 */
package com.quanora.aurora.entity.datadelivery;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * Unit of a relative time range: "days", "hours" or "minutes".
 */
@Entity
public class DataQueryTimeType
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	/**
	 * The string is stored as given, with no check against the documented units.
	 */
	private String value;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
}
