/*
 * A JPA entity for a row of dim_sensor, tied by many-to-one joins to its product, device, logger
 * configuration, measurement type and four units, and holding its per-system precisions, data type
 * id, notes and serial number. The generated sensorKey is the warehouse row's own key, distinct
 * from id.
 */
package com.quanora.dw.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A sensor of one logger configuration; id is the sensor's id in the operational database.
 */
@Entity
@Table(name = "dim_sensor")
public class Sensor
{
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer sensorKey;
	@Column(name = "sensor_id")
	private Integer id;
	@ManyToOne
	private Product product;
	@ManyToOne
	private Device device;
	@ManyToOne
	private LoggerConfig loggerConfig;
	@ManyToOne
	private MeasurementType measurementType;
	/**
	 * Four separate joins into dim_unit_of_measure; nothing here ties defaultUnit to one of the
	 * other three.
	 */
	@ManyToOne
	private UnitOfMeasure siUnit;
	@ManyToOne
	private UnitOfMeasure usUnit;
	@ManyToOne
	private UnitOfMeasure scaledUnit;
	@ManyToOne
	private UnitOfMeasure defaultUnit;
	/**
	 * A Boolean, so a column never set reads back as null; it has no getter, only isScaled.
	 */
	private Boolean scaled;
	/**
	 * Decimal places for values in each unit system, kept as given with no range check.
	 */
	private Integer scaledPrecision;
	private Integer siPrecision;
	private Integer usPrecision;
	private Integer dataTypeId;
	private String sensorNotes;
	private String serialNumber;

	public Integer getSensorKey() { return sensorKey; }
	public void setSensorKey(Integer sensorKey) { this.sensorKey = sensorKey; }
	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public Product getProduct() { return product; }
	public void setProduct(Product product) { this.product = product; }
	public Device getDevice() { return device; }
	public void setDevice(Device device) { this.device = device; }
	public LoggerConfig getLoggerConfig() { return loggerConfig; }
	public void setLoggerConfig(LoggerConfig loggerConfig) { this.loggerConfig = loggerConfig; }
	public MeasurementType getMeasurementType() { return measurementType; }
	public void setMeasurementType(MeasurementType measurementType) { this.measurementType = measurementType; }
	public UnitOfMeasure getSiUnit() { return siUnit; }
	public void setSiUnit(UnitOfMeasure siUnit) { this.siUnit = siUnit; }
	public UnitOfMeasure getUsUnit() { return usUnit; }
	public void setUsUnit(UnitOfMeasure usUnit) { this.usUnit = usUnit; }
	public UnitOfMeasure getScaledUnit() { return scaledUnit; }
	public void setScaledUnit(UnitOfMeasure scaledUnit) { this.scaledUnit = scaledUnit; }
	public UnitOfMeasure getDefaultUnit() { return defaultUnit; }
	public void setDefaultUnit(UnitOfMeasure defaultUnit) { this.defaultUnit = defaultUnit; }
	public void setScaled(Boolean scaled) { this.scaled = scaled; }
	public Integer getScaledPrecision() { return scaledPrecision; }
	public void setScaledPrecision(Integer scaledPrecision) { this.scaledPrecision = scaledPrecision; }
	public Integer getSiPrecision() { return siPrecision; }
	public void setSiPrecision(Integer siPrecision) { this.siPrecision = siPrecision; }
	public Integer getUsPrecision() { return usPrecision; }
	public void setUsPrecision(Integer usPrecision) { this.usPrecision = usPrecision; }
	public Integer getDataTypeId() { return dataTypeId; }
	public void setDataTypeId(Integer dataTypeId) { this.dataTypeId = dataTypeId; }
	public String getSensorNotes() { return sensorNotes; }
	public void setSensorNotes(String sensorNotes) { this.sensorNotes = sensorNotes; }
	public String getSerialNumber() { return serialNumber; }
	public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }

	/**
	 * Treats null as false, so a sensor whose scaled column was never set counts as unscaled, and
	 * avoids the NullPointerException that unboxing null would throw.
	 */
	public boolean isScaled() { return scaled != null && scaled; }
}
