/*
 * Carries one output series: the query sensor it belongs to, the measurement that supplies its
 * unit and display format, its column position, an optional converter and custom number format,
 * and a stats suffix. Its derived values, such as the unit display, the convertibility check and
 * the device:sensor key, dereference measurement or dataQueryDeploymentSensor, so those must be
 * set before the derived values are read.
 */
package com.quanora.datadelivery;

import com.quanora.aurora.entity.DeviceSensors;
import com.quanora.aurora.entity.Sensors;
import com.quanora.aurora.entity.datadelivery.DataQueryDeploymentSensor;
import com.quanora.measurement.Measurement;
import com.quanora.xfer.unitconversion.converter.UnitConverter;

import java.text.DecimalFormat;

/**
 * Holds the measurement, formatting and sensor details of one data series.
 */
public class SeriesInfo {

    private Measurement measurement;

    private int columnIndex;

    private DataQueryDeploymentSensor dataQueryDeploymentSensor;

    private DeviceSensors deviceSensors;

    private UnitConverter unitConverter = null;

    private DecimalFormat customNumberFormat;

    private SosMeasurementInfo sosMeasurementInfo;

    private boolean isFlexsmartOrScaled;

    /**
     * Empty by default, which makes getSensorKey return the plain device:sensor key. A suffix
     * selects one of the suffixed keys that QueryExecutor registers.
     */
    private String statsIndicator = "";

    private boolean isSensorScaled;

    /**
     * A custom format takes priority; otherwise the measurement's current display format is used.
     * Null is returned when neither is set.
     */
    public String getNumberFormatString() {
        if ( customNumberFormat == null ) {
            if ( measurement == null ) return null;
            return measurement.getCurrentDisplayFormat();
        }
        return customNumberFormat.toLocalizedPattern();
    }

    /**
     * Follows the query sensor to its deployment's device, so dataQueryDeploymentSensor must be
     * set.
     */
    public String getDeviceSerialNumber() {
        return dataQueryDeploymentSensor.getDataQueryDeploymentId().getDeployment().getDeviceId().getSerialNumber();
    }

    public Measurement getMeasurement() {
        return measurement;
    }

    public void setMeasurement(Measurement measurement) {
        this.measurement = measurement;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    public DataQueryDeploymentSensor getDataQueryDeploymentSensor() {
        return dataQueryDeploymentSensor;
    }

    public void setDataQueryDeploymentSensor(DataQueryDeploymentSensor dataQueryDeploymentSensor) {
        this.dataQueryDeploymentSensor = dataQueryDeploymentSensor;
    }

    /**
     * Rewrites the degree sign and superscript two and three into ASCII forms. Example: '°C'
     * becomes '*C' and 'm³' becomes 'm^3'.
     */
    public String getUomDisplay() {
        String unitName = measurement.getCurrentUnit();

        unitName = unitName.replaceAll("\u00b0", "*");
        unitName = unitName.replaceAll("\u00b2", "^2");
        unitName = unitName.replaceAll("\u00b3", "^3");

        return unitName;
    }

    public DecimalFormat getCustomNumberFormat() {
        return customNumberFormat;
    }

    public void setCustomNumberFormat(DecimalFormat customNumberFormat) {
        this.customNumberFormat = customNumberFormat;
    }

    public SosMeasurementInfo getSosMeasurementInfo() {
        return sosMeasurementInfo;
    }

    public void setSosMeasurementInfo(SosMeasurementInfo sosMeasurementInfo) {
        this.sosMeasurementInfo = sosMeasurementInfo;
    }

    /**
     * Flexsmart or scaled series never convert; other series convert only when the measurement
     * offers more than one unit.
     */
    public boolean isMeasurementConvertable() {
        if(isFlexsmartOrScaled) {
            return false;
        }
        else {
            return measurement.getUnitOptions().length > 1;
        }
    }

    /**
     * Produces the same text that QueryExecutor uses as a map key and sensor_id value. Example:
     * device D1, sensor S7 and an empty stats indicator give 'D1:S7'.
     */
    public String getSensorKey() {
        return dataQueryDeploymentSensor.getDataQueryDeploymentId().getDeployment().getDeviceId().getSerialNumber()
                + ":" + dataQueryDeploymentSensor.getSensor().getSerialNumber() + getStatsIndicator();
    }

    public String getMeasurementType() {
        return measurement.getLongProp();
    }

    public Sensors getSensor() {
        return  dataQueryDeploymentSensor.getSensor();
    }

    public boolean isIsFlexsmartOrScaled() {
        return isFlexsmartOrScaled;
    }

    public void setIsSensorScaled(boolean isSensorScaled) {
        this.isSensorScaled = isSensorScaled;
    }

    public boolean isSensorScaled() {
        return isSensorScaled;
    }

    public void setIsFlexsmartOrScaled(boolean isFlexsmartOrScaled) {
        this.isFlexsmartOrScaled = isFlexsmartOrScaled;
    }

    public String getStatsIndicator() {
        return statsIndicator;
    }

    public void setStatsIndicator(final String statsIndicator) {
        this.statsIndicator = statsIndicator;
    }


    public DeviceSensors getDeviceSensors() {
        return deviceSensors;
    }

    public void setDeviceSensors(DeviceSensors deviceSensors) {
        this.deviceSensors = deviceSensors;
    }

    public UnitConverter getUnitConverter() {
        return unitConverter;
    }

    public void setUnitConverter(UnitConverter unitConverter) {
        this.unitConverter = unitConverter;
    }


}
