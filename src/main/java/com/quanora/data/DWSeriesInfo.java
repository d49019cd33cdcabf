package com.quanora.data;

import com.quanora.data.file.DWFileGenerator;
import com.quanora.dw.entity.MeasurementType;
import com.quanora.dw.entity.Sensor;
import com.quanora.dw.entity.UnitOfMeasure;
import com.quanora.measurement.Measurement;
import com.quanora.measurement.UnitType;
import com.quanora.util.math.MathUtilities;
import com.quanora.xfer.precision.DataFormatter;
import com.quanora.xfer.unitconversion.converter.UnitConverter;

import java.text.DecimalFormat;

/**
 * Information not just about the measurement of interest, but also
 * the specific UOM and DataFormatter, and other info needed for the details
 * of export.
 *
 */

public class DWSeriesInfo {
    private Measurement measurement;
    /**
     * -1 means no column has been assigned yet. writeHeader adds this index to the count of
     * leading columns, so it must be set before the header is written.
     */
    private int columnIndex = -1;  //0-based
    /**
     * A large default places series that have no preferred sequence after those that have one.
     */
    private int preferredExportSequenceNumber = 999; //default will be a lot for unknown
    private Sensor sensor;
    private UnitOfMeasure unitOfMeasure;
    private MeasurementType measurementType;
    private DataFormatter dataFormatter = null;
    private UnitConverter unitConverter = null;
    private DecimalFormat customNumberFormat;
    private boolean isFlexsmartOrScaled;
    private DWFileGenerator.StatsIndicator statsIndicator;
    private boolean merge;
    private Integer mergeParent;


    /**
     * Returns the pattern for formatting this series' numbers. A custom format takes priority over
     * the measurement's display format. Returns null when neither a custom format nor a
     * measurement is set.
     */
    public String getNumberFormatString( ) {
        if(customNumberFormat == null) {
            if (measurement == null) {    //just measurement type
                return null;
            }
            return measurement.getCurrentDisplayFormat();
        }
        else {
            String format = customNumberFormat.toLocalizedPattern();
            // A pattern with no ';' has no negative subpattern. Appending one spells out the
            // negative form explicitly. For example, "0.00" becomes "0.00;-0.00".
            if (format.indexOf(';') == -1) {  //need negative too
                format = format.concat(";-" + format);
            }
            return format;
        }
    }

    /**
     * Gets the device serial number from the sensor's device.
     * @return device serial number
     */
    public String getDeviceSerialNumber() {
        // Requires both the sensor and its device to be non-null.
        return sensor.getDevice().getSerialNumber();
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


    /**
     * Replaces the degree and superscript characters with ASCII forms for export. For example,
     * "m³" becomes "m^3". The unit of measure must be set first.
     */
    public String getUomDisplay() {
        String unitName = unitOfMeasure.getUnitOfMeasure();
        unitName = unitName.replaceAll("\u00B0", "*"); //degree
        unitName = unitName.replaceAll("\u00B2", "^2"); //superscript 2
        unitName = unitName.replaceAll("\u00B3", "^3"); //superscript 3
        return unitName;
    }


    public DecimalFormat getCustomNumberFormat() {
        return customNumberFormat;
    }

    public void setCustomNumberFormat(DecimalFormat customNumberFormat) {
        this.customNumberFormat = customNumberFormat;
    }

    /**
     * A series is convertible only when it is neither flexsmart nor scaled and its measurement
     * offers more than one unit. This throws if no measurement is set on a non-flexsmart,
     * non-scaled series.
     */
    public boolean isMeasurementConvertable() {
        if (isFlexsmartOrScaled) {  //flex and scaled cannot change uoms
            return false;
        } else {
            return measurement.getUnitOptions().length > 1;  //if only 1 uom, cannot convert
        }
    }

    /**
     * THis indicates whether the sensor for this measurement is a scaled sensor, and/or a flexsmart
     * sensor in which each value within a single series can have a different (configurable by device) uom.
     */
    public boolean isIsFlexsmartOrScaled() {
        return isFlexsmartOrScaled;
    }

    public void setIsFlexsmartOrScaled(boolean isFlexsmartOrScaled) {
        this.isFlexsmartOrScaled = isFlexsmartOrScaled;
    }

    public DWFileGenerator.StatsIndicator getStatsIndicator() {
        return statsIndicator;
    }

    public void setStatsIndicator(DWFileGenerator.StatsIndicator statsIndicator) {
        this.statsIndicator = statsIndicator;
    }

    public Sensor getSensor() {
        return sensor;
    }

    public void setSensor(Sensor sensor) {
        this.sensor = sensor;
    }

    public MeasurementType getMeasurementType() {
        return measurementType;
    }

    public void setMeasurementType(MeasurementType measurementType) {
        this.measurementType = measurementType;
    }

    public DataFormatter getDataFormatter() {
        return dataFormatter;
    }

    public void setDataFormatter(DataFormatter dataFormatter) {
        this.dataFormatter = dataFormatter;
    }

    /**
     * Rounds the value with the decimal rounding appropriate for this series and for the unit type.
     * @param readingValue reading value to round
     * @param unitType use the rounding precision for this unit type.
     * @return rounded value, or original value if not a value.
     */
    public double roundValue(double readingValue, UnitType unitType) {
        // -888.88 marks a missing reading and is returned unrounded. Any other value is rounded.
        if (readingValue != -888.88) {  //no-value indicator
            if (getSensor().isScaled()) {
                // The sensor's scaled precision gives the number of decimal places. For example, a
                // precision of 2 gives 1/10^2 = 0.01.
                double roundingVal = 1 / Math.pow(10, getSensor().getScaledPrecision().intValue());
                readingValue = MathUtilities.roundTo(readingValue, roundingVal);
            } else {
                // Rounding values are indexed by unit type: index 0 holds the SI step and index 1
                // holds the step for any other unit type.
                if (unitType == UnitType.SI) {
                    readingValue = MathUtilities.roundTo(readingValue, getDataFormatter().getRoundingValues()[0]);
                } else {
                    readingValue = MathUtilities.roundTo(readingValue, getDataFormatter().getRoundingValues()[1]);
                }
            }
        }
        return readingValue;
    }


    public int getPreferredExportSequenceNumber() {
        return preferredExportSequenceNumber;
    }

    public void setPreferredExportSequenceNumber(int preferredExportSequenceNumber) {
        this.preferredExportSequenceNumber = preferredExportSequenceNumber;
    }

    public void setUnitOfMeasure(UnitOfMeasure uom) {
        this.unitOfMeasure = uom;
    }

    public boolean isMerge() {
        return merge;
    }

    public void setMerge(boolean merge) {
        this.merge = merge;
    }

    public Integer getMergeParent() {
        return mergeParent;
    }

    public void setMergeParent(Integer mergeParent) {
        this.mergeParent = mergeParent;
    }


}
