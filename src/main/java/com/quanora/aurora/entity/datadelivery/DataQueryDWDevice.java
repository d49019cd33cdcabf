/*
 * Picks one warehouse device for a data query by its key, along with the logger configurations
 * chosen under it. Saving or deleting a device cascades to its logger configs and on to their
 * sensors.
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
public class DataQueryDWDevice
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	@ManyToOne
	private DataQuery dataQuery;
	/**
	 * A plain key value rather than a mapped entity, so nothing here checks that a device with
	 * this key exists.
	 */
	private Integer deviceKey;
	private Integer allConfigs;
	/**
	 * Sorted by id on load; each logger config's dataQueryDWDevice field owns the link and must
	 * point here.
	 */
	@OneToMany(mappedBy = "dataQueryDWDevice", cascade = CascadeType.ALL) @OrderBy("id")
	private List<DataQueryDWLoggerConfig> dataQueryDWLoggerConfigList = new ArrayList<DataQueryDWLoggerConfig>();

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public DataQuery getDataQuery() { return dataQuery; }
	public void setDataQuery(DataQuery dataQuery) { this.dataQuery = dataQuery; }
	public Integer getDeviceKey() { return deviceKey; }
	public void setDeviceKey(Integer deviceKey) { this.deviceKey = deviceKey; }
	public Integer getAllConfigs() { return allConfigs; }
	public void setAllConfigs(Integer allConfigs) { this.allConfigs = allConfigs; }
	public List<DataQueryDWLoggerConfig> getDataQueryDWLoggerConfigList() { return dataQueryDWLoggerConfigList; }
}
