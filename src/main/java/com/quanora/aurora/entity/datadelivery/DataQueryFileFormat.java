/*
 * Maps a lookup table of export file formats to a JPA entity: a database-generated integer key and
 * the format name kept as a plain string.
 */
package com.quanora.aurora.entity.datadelivery;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * Export file format: "csv", "hwcsv", "xlsx" or "fawn".
 */
@Entity
public class DataQueryFileFormat
{
	/**
	 * IDENTITY leaves the id null until the row is inserted and the database assigns it.
	 */
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	private String fileFormat;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public String getFileFormat() { return fileFormat; }
	public void setFileFormat(String fileFormat) { this.fileFormat = fileFormat; }
}
