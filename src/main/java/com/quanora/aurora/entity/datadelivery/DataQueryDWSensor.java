/*
 * Picks one warehouse sensor by key, under a logger configuration of a data query, and gives it an
 * export column sequence number.
 */
package com.quanora.aurora.entity.datadelivery;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class DataQueryDWSensor
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	/**
	 * Owning side of the link; setting it is what places the row in DataQueryDWLoggerConfig's
	 * sensor list.
	 */
	@ManyToOne
	private DataQueryDWLoggerConfig dataQueryDWLoggerConfig;
	private Integer sensorKey;
	/**
	 * Nullable Integer; nothing here checks that the numbers are unique or contiguous.
	 */
	private Integer exportColumnSequenceNum;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public void setDataQueryDWLoggerConfig(DataQueryDWLoggerConfig dataQueryDWLoggerConfig) { this.dataQueryDWLoggerConfig = dataQueryDWLoggerConfig; }
	public Integer getSensorKey() { return sensorKey; }
	public void setSensorKey(Integer sensorKey) { this.sensorKey = sensorKey; }
	public Integer getExportColumnSequenceNum() { return exportColumnSequenceNum; }
	public void setExportColumnSequenceNum(Integer exportColumnSequenceNum) { this.exportColumnSequenceNum = exportColumnSequenceNum; }
}
