/*
 * Maps a lookup table of time range kinds to a JPA entity: a database-generated integer key and
 * the kind kept as free text.
 */
package com.quanora.aurora.entity.datadelivery;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * Kind of time range: "before", "after", "between" or "over_the_past".
 */
@Entity
public class DataQueryTimeRangeType
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	/**
	 * Nothing here checks the text against the four documented kinds.
	 */
	private String value;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
}
