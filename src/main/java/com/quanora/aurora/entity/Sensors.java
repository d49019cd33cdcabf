package com.quanora.aurora.entity;

import java.util.ArrayList;
import java.util.List;

import com.quanora.aurora.util.sensor.SensorUtilities;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Transient;

@Entity
public class Sensors
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	private String serialNumber;
	@ManyToOne
	private MeasurementTypes measurementTypeId;
	@ManyToOne
	private Products productId;
	private Short isFlexsmart;
	/**
	 * Ordered by id, so the last element is the newest configuration, which getFlexsmartConfig
	 * falls back on.
	 */
	@OneToMany(mappedBy = "sensorId", cascade = CascadeType.ALL) @OrderBy("id")
	private List<FlexsmartSensors> flexsmartSensorsCollection = new ArrayList<FlexsmartSensors>();
	/**
	 * Not stored, so it is lost when the sensor is reloaded, and getFlexsmartConfig then falls
	 * back to the collection.
	 */
	@Transient
	private FlexsmartSensors flexsmartConfig;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public String getSerialNumber() { return serialNumber; }
	public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }
	public MeasurementTypes getMeasurementTypeId() { return measurementTypeId; }
	public void setMeasurementTypeId(MeasurementTypes measurementTypeId) { this.measurementTypeId = measurementTypeId; }
	public Products getProductId() { return productId; }
	public void setProductId(Products productId) { this.productId = productId; }
	public Short getIsFlexsmart() { return isFlexsmart; }
	public void setIsFlexsmart(Short isFlexsmart) { this.isFlexsmart = isFlexsmart; }
	public List<FlexsmartSensors> getFlexsmartSensorsCollection() { return flexsmartSensorsCollection; }
	public void setFlexsmartConfig(FlexsmartSensors flexsmartConfig) { this.flexsmartConfig = flexsmartConfig; }

	/**
	 * Null or anything but 1 reads as false.
	 */
	public boolean isFlexsmart() { return isFlexsmart != null && isFlexsmart == 1; }
	public void setIsFlexsmart(boolean value) { this.isFlexsmart = (short) (value ? 1 : 0); }

	/**
	 * The flexsmart configuration being worked on: the one set, else the latest of the sensor, else
	 * a new unsaved one (its id is null).
	 */
	public FlexsmartSensors getFlexsmartConfig()
	{
		if (flexsmartConfig != null)
			return flexsmartConfig;
		// The new FlexsmartSensors is not kept, so each call on a sensor with no configurations
		// and none set returns a different unsaved object.
		return flexsmartSensorsCollection.isEmpty() ? new FlexsmartSensors() : flexsmartSensorsCollection.get(flexsmartSensorsCollection.size() - 1);
	}

	/** The long name of the sensor's measurement type, or null when it has none. */
	public String getMeasurementType() { return measurementTypeId == null ? null : measurementTypeId.getMeasurementType(); }

	/** The default SI unit (true) or US unit (false) of the sensor. */
	public String getUnitOfMeasure(boolean si) { return SensorUtilities.defaultUnitFor(si ? "SI" : "US", this); }

	/** Sensors are the same row when their ids are equal. */
	@Override
	public boolean equals(Object o)
	{
		// Unsaved sensors have a null id and so equal only themselves; hashCode uses identity for
		// them to match.
		if (this == o)
			return true;
		return o instanceof Sensors && id != null && id.equals(((Sensors) o).id);
	}

	@Override
	public int hashCode() { return id == null ? System.identityHashCode(this) : id.hashCode(); }
}
