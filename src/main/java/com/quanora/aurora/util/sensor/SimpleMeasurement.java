/*
 * Mutable holder pairing a measurement type name with a unit of measure. Both are plain strings
 * set in the constructor and replaceable through setters.
 */
package com.quanora.aurora.util.sensor;

public class SimpleMeasurement {

    /**
     * Measurement Type
     */
    private String measurementType;
    /**
     * Unit of Measure
     */
    private String unitOfMeasure;

    /**
     * Stores both values exactly as given, with no null or format checks.
     */
    public SimpleMeasurement(String measurementType, String unitOfMeasure) {
        this.measurementType = measurementType;
        this.unitOfMeasure = unitOfMeasure;
    }

    public String getMeasurementType() {
        return measurementType;
    }

    public void setMeasurementType(String measurementType) {
        this.measurementType = measurementType;
    }

    public String getUnitOfMeasure() {
        return unitOfMeasure;
    }

    public void setUnitOfMeasure(String unitOfMeasure) {
        this.unitOfMeasure = unitOfMeasure;
    }
}
