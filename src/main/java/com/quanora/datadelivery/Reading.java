/*
 * Carries one exported reading as a plain bean with no persistence mapping or checks.
 */
package com.quanora.datadelivery;

/**
 * One reading of the export's temporary file: sensor key, time, type, unit and value.
 */
public class Reading
{
	private long timestamp;
	/**
	 * The sensor key is a String, not a numeric key.
	 */
	private String sensorId;
	private String measurementType;
	private String uom;
	/**
	 * Primitive fields never hold null: an unset value reads 0.0 and an unset timestamp reads 0,
	 * so a real zero cannot be told apart from a missing one.
	 */
	private double value;

	public long getTimestamp() { return timestamp; }
	public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
	public String getSensorId() { return sensorId; }
	public void setSensorId(String sensorId) { this.sensorId = sensorId; }
	public String getMeasurementType() { return measurementType; }
	public void setMeasurementType(String measurementType) { this.measurementType = measurementType; }
	public String getUom() { return uom; }
	public void setUom(String uom) { this.uom = uom; }
	public double getValue() { return value; }
	public void setValue(double value) { this.value = value; }
}
