/*
 * Selects one logger configuration by key, under a warehouse device of a data query, and lists the
 * sensors picked from it; saves and deletes cascade down to those sensors.
 */
package com.quanora.aurora.entity.datadelivery;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

@Entity
public class DataQueryDWLoggerConfig
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	@ManyToOne
	private DataQueryDWDevice dataQueryDWDevice;
	/**
	 * Like the device key, a plain integer rather than a mapped entity.
	 */
	private Integer loggerConfigKey;
	private Integer allSensors;
	/**
	 * Sorted by id on load; each sensor row must have setDataQueryDWLoggerConfig called to be
	 * stored under this config.
	 */
	@OneToMany(mappedBy = "dataQueryDWLoggerConfig", cascade = CascadeType.ALL) @OrderBy("id")
	private List<DataQueryDWSensor> dataQueryDWSensorList = new ArrayList<DataQueryDWSensor>();

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	/**
	 * The parent has only a setter; it owns the foreign key behind DataQueryDWDevice's list.
	 */
	public void setDataQueryDWDevice(DataQueryDWDevice dataQueryDWDevice) { this.dataQueryDWDevice = dataQueryDWDevice; }
	public Integer getLoggerConfigKey() { return loggerConfigKey; }
	public void setLoggerConfigKey(Integer loggerConfigKey) { this.loggerConfigKey = loggerConfigKey; }
	public Integer getAllSensors() { return allSensors; }
	public void setAllSensors(Integer allSensors) { this.allSensors = allSensors; }
	public List<DataQueryDWSensor> getDataQueryDWSensorList() { return dataQueryDWSensorList; }
}
