/*
 * Pairs a measurement type with a unit of measure and treats two instances as equal when both
 * strings match.
 */
package com.quanora.datadelivery;

public class SosMeasurementInfo {

    private String measurementType;
    private String uom;

    public String getMeasurementType() {
        return measurementType;
    }

    public void setMeasurementType(String measurementType) {
        this.measurementType = measurementType;
    }

    public String getUom() {
        return uom;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    @Override
    public boolean equals(Object obj) {
        if ( !(obj instanceof SosMeasurementInfo)) return false;
        SosMeasurementInfo that = (SosMeasurementInfo) obj;
        // equals is called on this object's fields, so this object's measurementType and uom must
        // be non-null; the other object's fields may be null.
        if ( this.getMeasurementType().equals( that.measurementType ) &&  this.uom.equals( that.uom ) ) {
            return true;
        }
        return false;
    }
}
