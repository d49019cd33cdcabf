/*
 * Picks one deployment for a data query, with an allSensors value and the sensors chosen from it;
 * saves and deletes cascade to those sensor rows.
 */
package com.quanora.aurora.entity.datadelivery;

import java.util.ArrayList;
import java.util.List;

import com.quanora.aurora.entity.Deployments;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

@Entity
public class DataQueryDeployment
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	@ManyToOne
	private DataQuery dataQuery;
	@ManyToOne
	private Deployments deployment;
	/**
	 * Stored as a plain Integer; this class does not compare it with the sensor list.
	 */
	private Integer allSensors;
	/**
	 * Mapped by DataQueryDeploymentSensor.dataQueryDeploymentId, so each sensor row must point
	 * here; sorted by id on load.
	 */
	@OneToMany(mappedBy = "dataQueryDeploymentId", cascade = CascadeType.ALL) @OrderBy("id")
	private List<DataQueryDeploymentSensor> dataQueryDeploymentSensorList = new ArrayList<DataQueryDeploymentSensor>();

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public DataQuery getDataQuery() { return dataQuery; }
	public void setDataQuery(DataQuery dataQuery) { this.dataQuery = dataQuery; }
	public Deployments getDeployment() { return deployment; }
	public void setDeployment(Deployments deployment) { this.deployment = deployment; }
	public Integer getAllSensors() { return allSensors; }
	public void setAllSensors(Integer allSensors) { this.allSensors = allSensors; }
	public List<DataQueryDeploymentSensor> getDataQueryDeploymentSensorList() { return dataQueryDeploymentSensorList; }
	/**
	 * Replaces the whole list; with cascade ALL and no orphanRemoval, rows dropped from the list
	 * are not deleted by the cascade.
	 */
	public void setDataQueryDeploymentSensorList(List<DataQueryDeploymentSensor> dataQueryDeploymentSensorList) { this.dataQueryDeploymentSensorList = dataQueryDeploymentSensorList; }
}
