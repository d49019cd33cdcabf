/*
 * Static helpers that work out a sensor's measurement type, unit of measure, real range, bit size
 * and display precision from its product measures, flexsmart configurations and scaling series,
 * then convert values between the SI and US systems, scale them and format them. A flexsmart
 * sensor takes its settings from its own configuration. If that configuration has a null id, the
 * last element of the sensor's flexsmart collection is used instead. Other sensors search the
 * product's measures for an active row that matches the measurement type and the SI/default flags.
 * findPrecision combines getSIRealRange, findBitSize, an optional ScalingConverter and
 * PrecisionUtilities. formatValueFor and valueFor build on that precision, and valueFor runs
 * convertValue first. No state is kept between calls: serial-number checks read system properties
 * each time, and the list overload of convertValue rewrites the observations it is given.
 */
package com.quanora.aurora.util.sensor;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.quanora.aurora.entity.DeviceSensors;
import com.quanora.aurora.entity.FlexsmartSensors;
import com.quanora.aurora.entity.MeasurementTypes;
import com.quanora.aurora.entity.Observation;
import com.quanora.aurora.entity.ProductMeasures;
import com.quanora.aurora.entity.Products;
import com.quanora.aurora.entity.ScaledSeries;
import com.quanora.aurora.entity.Sensors;
import com.quanora.aurora.entity.UnitOfMeasures;
import com.quanora.aurora.entity.UserPreferences;
import com.quanora.aurora.util.device.DeviceUtilities;
import com.quanora.aurora.util.productmeasures.ProductMeasuresUtilities;
import com.quanora.channel.Channel;
import com.quanora.exception.BadSensorException;
import com.quanora.measurement.Measurement;
import com.quanora.measurement.MeasurementFactory;
import com.quanora.util.math.MathUtilities;
import com.quanora.xfer.precision.DataFormatter;
import com.quanora.xfer.precision.PrecisionUtilities;
import com.quanora.xfer.scaling.ScalingConverter;
import com.quanora.xfer.unitconversion.UnitConverterFactory;
import com.quanora.xfer.unitconversion.converter.UnitConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Holds only static members, so callers never need an instance.
 */
public class SensorUtilities {

    private SensorUtilities() {

    }

    /**
     * Reads the flag through shortValue, so any nonzero value counts as flexsmart and a null flag
     * throws NullPointerException.
     */
    public static boolean isFlexsmart(Sensors sensor) {
        return sensor.getIsFlexsmart().shortValue() != 0;
    }

    /**
     * Delegates to the sensor's product, so the sensor must have a product.
     */
    public static boolean isTotalizable(Sensors sensor) {

        return sensor.getProductId().isTotalizable();
    }

    /**
     * Returns null for a non-flexsmart sensor or a null flexsmart collection; otherwise pairs the
     * chosen configuration's measurement type with its unit.
     */
    public static SimpleMeasurement getFlexMeasurementType(Sensors sensor) {
        SimpleMeasurement mt = null;
        if (isFlexsmart(sensor)) {
            if (sensor.getFlexsmartSensorsCollection() != null) {
                FlexsmartSensors flexsmartSensor = null;
                // A configuration with a null id means none is selected, so the last element in
                // the collection's iteration order is used; an empty collection makes get(-1)
                // throw IndexOutOfBoundsException.
                if (sensor.getFlexsmartConfig().getId() == null) {
                    List<FlexsmartSensors> flexsmartSensors =
                            new ArrayList<FlexsmartSensors>(sensor.getFlexsmartSensorsCollection());
                    flexsmartSensor = flexsmartSensors.get(flexsmartSensors.size() - 1);
                } else {
                    flexsmartSensor = sensor.getFlexsmartConfig();
                }
                mt = new SimpleMeasurement(flexsmartSensor.getMeasurementType(), flexsmartSensor.getUnitOfMeasure());
            }
        }
        return mt;
    }

    /**
     * Falls back to an empty string, never null, when a flexsmart sensor has no configurations or
     * a plain sensor has no measurement type.
     */
    public static String displayMeasurementType(Sensors sensor) {
        String measurementType = "";
        if (isFlexsmart(sensor)) {
            // Unlike getFlexMeasurementType, this also skips an empty collection, so the get(size
            // - 1) below cannot be reached with zero elements.
            if (sensor.getFlexsmartSensorsCollection() != null && !sensor.getFlexsmartSensorsCollection().isEmpty()) {
                FlexsmartSensors flexsmartSensor = null;
                if (sensor.getFlexsmartConfig().getId() == null) {
                    List<FlexsmartSensors> flexsmartSensors =
                            new ArrayList<FlexsmartSensors>(sensor.getFlexsmartSensorsCollection());
                    flexsmartSensor = flexsmartSensors.get(flexsmartSensors.size() - 1);
                } else {
                    flexsmartSensor = sensor.getFlexsmartConfig();
                }
                measurementType = flexsmartSensor.getMeasurementType();
            }
        } else {
            if (sensor.getMeasurementTypeId() != null) {
                measurementType = sensor.getMeasurementTypeId().getMeasurementType();
            }
        }
        return measurementType;
    }

    /**
     * Scans the sensor's product measures in iteration order and returns the first one for the
     * same measurement type that is active, SI and default, or null when none matches.
     */
    public static ProductMeasures defaultSiProductMeasure(DeviceSensors deviceSensor) {
        ProductMeasures defaultSiProductMeasure = null;
        List<ProductMeasures> productMeasures =
                new ArrayList<ProductMeasures>(deviceSensor.getSensorId().getProductId().getProductMeasuresCollection());
        for (ProductMeasures productMeasure : productMeasures) {
            // Ids are compared through intValue, so two distinct boxed objects holding the same
            // number still match.
            if ((deviceSensor.getSensorId().getMeasurementTypeId().getId().intValue() == productMeasure
                    .getMeasurementTypeId().getId().intValue()) && productMeasure.isActive()
                    && productMeasure.isSi() && productMeasure
                    .isDefaultValue()) {
                defaultSiProductMeasure = productMeasure;
                break;
            }
        }
        return defaultSiProductMeasure;
    }

    /**
     * Flexsmart sensors take the unit name from their selected or last configuration; other
     * sensors need defaultUnitOfMeasureFor to find a unit, because its null result would throw
     * NullPointerException here.
     */
    public static String defaultUnitFor(String unitSystem, Sensors sensor) {
        String userUnit = null;
        if (isFlexsmart(sensor)) {
            if (sensor.getFlexsmartConfig().getId() == null) {
                List<FlexsmartSensors> flexsmartSensors =
                        new ArrayList<FlexsmartSensors>(sensor.getFlexsmartSensorsCollection());
                FlexsmartSensors flexsmartSensor = flexsmartSensors.get(flexsmartSensors.size() - 1);
                userUnit = flexsmartSensor.getUnitOfMeasure();
            } else {
                userUnit = sensor.getFlexsmartConfig().getUnitOfMeasure();
            }
        } else {
            userUnit = defaultUnitOfMeasureFor(unitSystem, sensor).getUnitOfMeasure();
        }
        return userUnit;
    }

    /**
     * A scaling configuration overrides everything, so a scaled series reports its own unit
     * instead of the product's default.
     */
    public static String unitsOfMeasureFor(String unitSystem, DeviceSensors deviceSensor) {
        if (deviceSensor.getScalingConfig() != null) {
            ScaledSeries scaledSeries = deviceSensor.getScalingConfig();
            return scaledSeries.getUnit();
        } else {
            return defaultUnitFor(unitSystem, deviceSensor.getSensorId());
        }
    }

    /**
     * Returns the product unit for the sensor's measurement type in the requested system, falling
     * back to the default SI unit, or null when neither exists.
     */
    public static UnitOfMeasures defaultUnitOfMeasureFor(String unitSystem, Sensors sensor) {
        UnitOfMeasures unitOfMeasure = null;
        boolean isSi = unitSystem.equalsIgnoreCase("SI");
        // The default flag is tied to the SI flag, so "SI" (any case) looks for an active SI
        // default row and any other string looks for an active non-SI, non-default row. For
        // example, rows (SI, default) and (non-SI, non-default) give the second row for "us" and
        // the first for "SI".
        boolean isDefault = isSi;
        MeasurementTypes measurementType = sensor.getMeasurementTypeId();
        List<ProductMeasures> productMeasures =
                new ArrayList<ProductMeasures>(sensor.getProductId().getProductMeasuresCollection());
        for (ProductMeasures productMeasure : productMeasures) {
            if (productMeasure.getMeasurementTypeId().getId().intValue() == measurementType.getId().intValue()
                    && productMeasure.isDefaultValue() == isDefault && productMeasure.isSi() == isSi
                    && productMeasure.isActive()) {
                unitOfMeasure = productMeasure.getUnitOfMeasureId();
                break;
            }
        }

        // Fallback when the requested system has no row: the active default SI unit, so a product
        // with only an SI row answers that unit for every system.
        if (unitOfMeasure == null) {
            for (ProductMeasures productMeasure : productMeasures) {
                if (productMeasure.getMeasurementTypeId().getId().intValue() == measurementType.getId().intValue()
                        && productMeasure.isDefaultValue() && productMeasure.isSi() && productMeasure.isActive()) {
                    unitOfMeasure = productMeasure.getUnitOfMeasureId();
                    break;
                }
            }
        }

        return unitOfMeasure;
    }

    /**
     * Same search as the Sensors overload, but returns null outright for a scaled or flexsmart
     * device sensor, whose units come from the series or configuration instead.
     */
    public static UnitOfMeasures defaultUnitOfMeasureFor(String unitSystem, DeviceSensors deviceSensor) {
        UnitOfMeasures unitOfMeasure = null;
        boolean isSi = unitSystem.equalsIgnoreCase("SI");
        boolean isDefault = isSi;
        MeasurementTypes measurementType = deviceSensor.getSensorId().getMeasurementTypeId();
        // The product measure collection is copied before the early returns, so it must be
        // non-null even for scaled or flexsmart sensors.
        List<ProductMeasures> productMeasures = new ArrayList<ProductMeasures>(
                deviceSensor.getSensorId().getProductId().getProductMeasuresCollection());
        if (deviceSensor.getScalingConfig() != null) {
            return unitOfMeasure;
        }
        if (SensorUtilities.isFlexsmart(deviceSensor.getSensorId())) {
            return unitOfMeasure;
        }

        for (ProductMeasures productMeasure : productMeasures) {
            if (productMeasure.getMeasurementTypeId().getId().intValue() == measurementType.getId().intValue()
                    && productMeasure.isDefaultValue() == isDefault && productMeasure.isSi() == isSi
                    && productMeasure.isActive()) {
                unitOfMeasure = productMeasure.getUnitOfMeasureId();
                break;
            }
        }

        if (unitOfMeasure == null) {
            for (ProductMeasures productMeasure : productMeasures) {
                if (productMeasure.getMeasurementTypeId().getId().intValue() == measurementType.getId().intValue()
                        && productMeasure.isDefaultValue() && productMeasure.isSi() && productMeasure.isActive()) {
                    unitOfMeasure = productMeasure.getUnitOfMeasureId();
                    break;
                }
            }
        }

        return unitOfMeasure;
    }

    /**
     * Returns floor(log10(|multiplier|)), the power of ten of the leading digit: 250 gives 2, 1
     * gives 0, 0.05 gives -2. A zero multiplier gives log10 of negative infinity, which intValue
     * turns into Integer.MIN_VALUE.
     */
    public static int multiplierPrecision(double multiplier) {
        Integer multiplierPrecision = 0;
        // handle negative
        if (multiplier < 0) {
            multiplier = multiplier * -1;
        }
        // determine number of digits in multiplier
        multiplierPrecision = Double.valueOf(Math.floor(Math.log10(multiplier))).intValue();

        return multiplierPrecision;
    }

    /**
     * Computes precision for a range-scaled sensor from the scaled image of the product's SI real
     * range. In the US system the non-SI measure's range is used when that measure exists. The SI
     * precision is returned when no US measure matches.
     */
    public static int linearPrecision(String unitSystem, DeviceSensors deviceSensor, Double realLow, Double realHigh,
                                      Double scaledLow, Double scaledHigh) {
        int precision = 0;
        ProductMeasures siProductMeasure = null;
        MeasurementTypes measurementType = deviceSensor.getSensorId().getMeasurementTypeId();
        // The Sensors overload is used, so the unit is found even for scaled or flexsmart device
        // sensors.
        UnitOfMeasures uomSi = defaultUnitOfMeasureFor("SI", deviceSensor.getSensorId());
        for (ProductMeasures pm : deviceSensor.getSensorId()
                .getProductId().getProductMeasuresCollection()) {
            if (pm.getMeasurementTypeId().getId().intValue() == measurementType.getId().intValue()
                    && uomSi != null && pm.getUnitOfMeasureId().getId().intValue() == uomSi.getId().intValue() && pm.isActive()
                    && pm.isSi() && pm.isDefaultValue()) {
                siProductMeasure = pm;
                break;
            }
        }

        // Fallback to any active SI measure of the type, default or not; if this also finds
        // nothing, the calls below throw NullPointerException.
        if (siProductMeasure == null) {
            for (ProductMeasures pm : deviceSensor.getSensorId().getProductId().getProductMeasuresCollection()) {
                if (pm.getMeasurementTypeId().getId().intValue() == measurementType.getId().intValue()
                        && pm.isActive() && pm.isSi()) {
                    siProductMeasure = pm;
                    break;
                }
            }
        }

        ScalingConverter scalingConverter = new ScalingConverter(realLow, realHigh, scaledLow, scaledHigh);

        Double scaledSiMin = scalingConverter.scale(siProductMeasure.getMinValueReal().doubleValue());
        Double scaledSiMax = scalingConverter.scale(siProductMeasure.getMaxValueReal().doubleValue());
        // A bit size of 0 is treated as 16 bits here, unlike findBitSize, which substitutes 12.
        if (siProductMeasure.getSensorBitSize() == 0) {
            precision = PrecisionUtilities.calculateBasePrecision(16, scaledSiMin, scaledSiMax);
        } else {
            precision =
                    PrecisionUtilities.calculateBasePrecision(siProductMeasure.getSensorBitSize(), scaledSiMin,
                            scaledSiMax);
        }


        if (unitSystem.equalsIgnoreCase("US")) {
            ProductMeasures usProductMeasure = null;
            // Any unitSystem that reached this branch is not "SI", so this returns the active
            // non-SI, non-default unit, or the SI default as fallback.
            UnitOfMeasures uomUs = defaultUnitOfMeasureFor(unitSystem, deviceSensor.getSensorId());
            for (ProductMeasures pm : deviceSensor.getSensorId().getProductId()
                    .getProductMeasuresCollection()) {
                if (pm.getMeasurementTypeId().getId().intValue() == measurementType.getId().intValue()
                        && uomUs != null && pm.getUnitOfMeasureId().getId().intValue() == uomUs.getId().intValue() && pm.isActive()
                        && !pm.isSi() && !pm.isDefaultValue()) {
                    usProductMeasure = pm;
                    break;
                }
            }

            // When no US measure matches, the SI precision computed above is returned unchanged.
            if (usProductMeasure != null) {
                // Only the minimum is tested. When it is missing, both bounds are derived from the
                // SI measure through the measurement type's converter.
                if (usProductMeasure.getMinValueReal() == null) {
                    UnitConverter unitConverter = UnitConverterFactory.createUnitConverter(deviceSensor.getSensorId()
                            .getMeasurementType());

                    Double convertedValue = unitConverter.convertToDefaultUS(siProductMeasure.getMinValueReal()
                            .floatValue());
                    // The converted bounds are stored on the product measure object itself, so
                    // later calls on the same object find the minimum set and skip conversion.
                    usProductMeasure.setMinValueReal(convertedValue.floatValue());
                    convertedValue = unitConverter.convertToDefaultUS(siProductMeasure.getMaxValueReal()
                            .floatValue());
                    usProductMeasure.setMaxValueReal(convertedValue.floatValue());
                }

                Double scaledUsMin = scalingConverter.scale(usProductMeasure.getMinValueReal().doubleValue());
                Double scaledUsMax = scalingConverter.scale(usProductMeasure.getMaxValueReal().doubleValue());

                if (usProductMeasure.getSensorBitSize() == 0) {
                    precision = PrecisionUtilities.calculateBasePrecision(16, scaledUsMin, scaledUsMax);
                } else {
                    precision =
                            PrecisionUtilities.calculateBasePrecision(usProductMeasure.getSensorBitSize(),
                                    scaledUsMin, scaledUsMax);
                }
            }
        }

        return precision;
    }


    /**
     * Get max scaled series from a device sensor.
     *
     * @param deviceSensor the DeviceSensors parameter.
     * @param uom          string describes the unit of measure (optional), can be null.
     * @return the max scaled series.
     */
    public static ScaledSeries getMaxScaledSeriesFromDeviceSensor(DeviceSensors deviceSensor,
                                                                  String uom) {
        List<ScaledSeries> scaledSeriesList = deviceSensor.getActiveScaledSeriesCollection();
        if (scaledSeriesList == null || scaledSeriesList.isEmpty()) {
            return null;
        }
        // "Max" means the series with the largest id among those whose unit matches; a null uom
        // lets every active series compete.
        ScaledSeries maxScaledSeries = null;
        for (ScaledSeries ss : scaledSeriesList) {
            if ((uom != null) && (!ss.getUnit().equals(uom))) {
                continue;
            }
            if ((maxScaledSeries == null) || (ss.getId() > maxScaledSeries.getId())) {
                maxScaledSeries = ss;
            }
        }
        return maxScaledSeries;
    }

    /**
     * Get max flexsmart sensor configuration
     *
     * @param deviceSensor    the DeviceSensors parameter.
     * @param uom             string describes the unit of measure (optional), can be null.
     * @param measurementType string describes the measurement type (optional), can be null.
     * @return the max flexsmart sensor configuration.
     */
    public static FlexsmartSensors getMaxFlexsmartConfigFromDeviceSensor(DeviceSensors deviceSensor,
                                                                         String uom, String measurementType) {
        Collection<FlexsmartSensors> flexsmartList = deviceSensor.getSensorId().getFlexsmartSensorsCollection();
        if (flexsmartList == null || flexsmartList.isEmpty()) {
            return null;
        }
        FlexsmartSensors maxFlexsmartSensor = null;
        for (FlexsmartSensors fs : flexsmartList) {
            // The measurement type filter applies only when uom is non-null. With a null uom,
            // every configuration competes regardless of measurementType, and the one with the
            // largest id wins.
            if ((uom != null) && ((!fs.getUnitOfMeasure().equals(uom)) || (!fs.getMeasurementType()
                    .equals(measurementType)))) {
                continue;
            }
            if ((maxFlexsmartSensor == null) || (fs.getId() > maxFlexsmartSensor.getId())) {
                maxFlexsmartSensor = fs;
            }
        }
        return maxFlexsmartSensor;
    }

    /**
     * Precision from the product's SI real range and bit size. In the US system the range is
     * converted first. A series is scaled by multiplier and offset when its scaling type is 0,
     * otherwise by real and scaled ranges. Totalizable products then derive precision from the
     * unscaled precision and the slope. Other products measure the scaled range.
     */
    public static int findPrecision(String unitSystem, boolean isFlexSmart, String measurementType, Products products,
                                    ScaledSeries scaledSeries) {
        double[] siRange = getSIRealRange(products, measurementType, Logger.getLogger(SensorUtilities.class));
        double siMin = siRange[0];
        double siMax = siRange[1];

        int bitSize = findBitSize(products, measurementType);
        // Computed on every path because it feeds both the unscaled SI result and the totalizable
        // SI result.
        int siPrec = PrecisionUtilities.calculateBasePrecision(bitSize, siMin, siMax);

        if (scaledSeries != null) {
            ScalingConverter sc = null;
            if (scaledSeries.getScalingType() == 0) {
                // multiplier and offset
                sc = new ScalingConverter(scaledSeries.getMultiplierAsDouble(),
                        scaledSeries.getOffsetAsDouble());
            } else {
                // real and scaled ranges
                sc = new ScalingConverter(scaledSeries.getRealLow(),
                        scaledSeries.getRealHigh(), scaledSeries.getScaledLow(),
                        scaledSeries.getScaledHigh());
            }
            // usPrec stays 0 outside the US branch, where the totalizable result uses siPrec
            // instead.
            int usPrec = 0;
            double scaledMin = 0;
            double scaledMax = 0;
            // Only "us" (any case) selects US; every other string, including "SI", takes the SI
            // path.
            if (unitSystem.equalsIgnoreCase("us")) {
                double usMin = convertValue(measurementType, isFlexSmart, Double.valueOf(siMin), "si", "us");
                double usMax = convertValue(measurementType, isFlexSmart, Double.valueOf(siMax), "si", "us");
                usPrec =
                        PrecisionUtilities
                                .calculateBasePrecision(bitSize, usMin, usMax);
                // Scaling is applied after unit conversion, so the series maps US values when the
                // user works in US units.
                scaledMin = sc.scale(usMin);
                scaledMax = sc.scale(usMax);
            } else {
                scaledMin = sc.scale(siMin);
                scaledMax = sc.scale(siMax);
            }
            if (products.isTotalizable()) {
                return (unitSystem.equalsIgnoreCase("us")) ? PrecisionUtilities
                        .calculateScaledTotalizablePrecision(usPrec, sc.getSlope()) : PrecisionUtilities
                        .calculateScaledTotalizablePrecision(siPrec, sc.getSlope());
            } else {
                return PrecisionUtilities.calculateBasePrecision(bitSize, scaledMin,
                        scaledMax);
            }
        } else {
            // Without a series the result is just the base precision of the SI range, or of that
            // range converted to US.
            if (unitSystem.equalsIgnoreCase("us")) {
                double usMin = convertValue(measurementType, isFlexSmart, Double.valueOf(siMin), "si", "us");
                double usMax = convertValue(measurementType, isFlexSmart, Double.valueOf(siMax), "si", "us");
                return PrecisionUtilities
                        .calculateBasePrecision(bitSize, usMin, usMax);
            } else {
                return siPrec;
            }
        }
    }

    /**
     * Same as the scaled overload with no series: the base precision of the SI range, or of that
     * range converted to US when unitSystem is "us".
     */
    public static int findPrecision(String unitSystem, boolean isFlexSmart, String measurementType, Products products) {
        double[] siRange = getSIRealRange(products, measurementType, Logger.getLogger(SensorUtilities.class));
        double siMin = siRange[0];
        double siMax = siRange[1];

        int bitSize = findBitSize(products, measurementType);
        int siPrec = PrecisionUtilities.calculateBasePrecision(bitSize, siMin, siMax);

        if (unitSystem.equalsIgnoreCase("us")) {
            double usMin = convertValue(measurementType, isFlexSmart, Double.valueOf(siMin), "si", "us");
            double usMax = convertValue(measurementType, isFlexSmart, Double.valueOf(siMax), "si", "us");
            return PrecisionUtilities
                    .calculateBasePrecision(bitSize, usMin, usMax);
        } else {
            return siPrec;
        }
    }

    /**
     * Device-level variant. The range comes from the device sensor, so a flexsmart sensor on a U30
     * device uses its flexsmart configuration. The bit size lets flexsmart sensors use the
     * product's SI default measure. The series is the device sensor's scaling configuration.
     */
    public static int findPrecision(String unitSystem, DeviceSensors deviceSensors) {
        String measurementType = deviceSensors.getSensorId().getMeasurementType();
        Products products = deviceSensors.getSensorId().getProductId();
        boolean isFlexSmart = deviceSensors.getSensorId().isFlexsmart();

        double[] siRange = getSIRealRange(deviceSensors, measurementType, Logger.getLogger(SensorUtilities.class));
        double siMin = siRange[0];
        double siMax = siRange[1];

        int bitSize = findBitSize(deviceSensors);
        int siPrec = PrecisionUtilities.calculateBasePrecision(bitSize, siMin, siMax);

        ScaledSeries scaledSeries = deviceSensors.getScalingConfig();
        if (scaledSeries != null) {
            ScalingConverter sc = null;
            if (scaledSeries.getScalingType() == 0) {
                // multiplier and offset
                sc = new ScalingConverter(scaledSeries.getMultiplierAsDouble(),
                        scaledSeries.getOffsetAsDouble());
            } else {
                // real and scaled ranges
                sc = new ScalingConverter(scaledSeries.getRealLow(),
                        scaledSeries.getRealHigh(), scaledSeries.getScaledLow(),
                        scaledSeries.getScaledHigh());
            }
            int usPrec = 0;
            double scaledMin = 0;
            double scaledMax = 0;
            if (unitSystem.equalsIgnoreCase("us")) {
                double usMin = convertValue(measurementType, isFlexSmart, Double.valueOf(siMin), "si", "us");
                double usMax = convertValue(measurementType, isFlexSmart, Double.valueOf(siMax), "si", "us");
                usPrec =
                        PrecisionUtilities
                                .calculateBasePrecision(bitSize, usMin, usMax);
                scaledMin = sc.scale(usMin);
                scaledMax = sc.scale(usMax);
            } else {
                scaledMin = sc.scale(siMin);
                scaledMax = sc.scale(siMax);
            }
            if (products.isTotalizable()) {
                return (unitSystem.equalsIgnoreCase("us")) ? PrecisionUtilities
                        .calculateScaledTotalizablePrecision(usPrec, sc.getSlope()) : PrecisionUtilities
                        .calculateScaledTotalizablePrecision(siPrec, sc.getSlope());
            } else {
                return PrecisionUtilities.calculateBasePrecision(bitSize, scaledMin,
                        scaledMax);
            }
        } else {
            if (unitSystem.equalsIgnoreCase("us")) {
                double usMin = convertValue(measurementType, isFlexSmart, Double.valueOf(siMin), "si", "us");
                double usMax = convertValue(measurementType, isFlexSmart, Double.valueOf(siMax), "si", "us");
                return PrecisionUtilities
                        .calculateBasePrecision(bitSize, usMin, usMax);
            } else {
                return siPrec;
            }
        }
    }

    /**
     * The applyScaling flag is ignored; scaling depends only on whether the device sensor has a
     * scaling configuration.
     */
    @Deprecated
    public static int findPrecision(String unitSystem, DeviceSensors deviceSensors, boolean applyScaling) {
        return findPrecision(unitSystem, deviceSensors);
    }

    /**
     * Null values, values exactly equal to -888.88 and flexsmart sensors pass through unchanged.
     * Only the SI-to-US and US-to-SI pairs (any case) are converted, so same-system or
     * unrecognised names return the input.
     */
    public static Double convertValue(DeviceSensors deviceSensor, Double value, String valueUnitSystem,
                                      String convertToSystem, UnitConverter unitConverter) {
        if (value == null || value == -888.88) {
            return value;
        }
        if (deviceSensor.getSensorId().isFlexsmart()) {
            return value;
        }

        if (valueUnitSystem.equalsIgnoreCase("SI") && convertToSystem.equalsIgnoreCase("US")) {
            return unitConverter.convertToDefaultUS(value);
        } else if (valueUnitSystem.equalsIgnoreCase("US") && convertToSystem.equalsIgnoreCase("SI")) {
            return unitConverter.convertToDefaultSI(value);
        } else {
            return value;
        }
    }

    /**
     * Same rules as the device-sensor overload, but the converter is built from the measurement
     * type name; a null isFlexsmart would throw when unboxed.
     */
    public static Double convertValue(String measurementType, Boolean isFlexsmart, Double value,
                                      String valueUnitSystem,
                                      String convertToSystem) {
        if (value == null || value == -888.88) {
            return value;
        }
        if (isFlexsmart) {
            return value;
        }
        UnitConverter unitConverter = UnitConverterFactory.createUnitConverter(measurementType);
        if (valueUnitSystem.equalsIgnoreCase("SI") && convertToSystem.equalsIgnoreCase("US")) {
            return unitConverter.convertToDefaultUS(value);
        } else if (valueUnitSystem.equalsIgnoreCase("US") && convertToSystem.equalsIgnoreCase("SI")) {
            return unitConverter.convertToDefaultSI(value);
        } else {
            return value;
        }
    }

    /**
     * Takes the bit size of the first active SI default product measure whose type name matches
     * the sensor's. A flexsmart sensor skips the type check and so takes the first active SI
     * default measure of any type.
     */
    public static int findBitSize(DeviceSensors deviceSensor) {
        int bitSize = 0;
        for (ProductMeasures pm : deviceSensor.getSensorId().getProductId().getProductMeasuresCollection()) {
            if ((deviceSensor.getSensorId().isFlexsmart() || ((deviceSensor.getSensorId()
                    .getMeasurementTypeId() != null) && pm
                    .getMeasurementTypeId().getMeasurementType()
                    .equals(deviceSensor.getSensorId().getMeasurementTypeId().getMeasurementType()))) && pm
                    .isActive() && pm
                    .isSi() && pm.isDefaultValue()) {
                bitSize = pm.getSensorBitSize();
                break;
            }
        }

        // A missing match or a stored size of 0 both become 12 bits. For example, a product whose
        // only SI default row has bit size 0 reports 12.
        if (bitSize == 0) {
            bitSize = 12;
        }

        return bitSize;
    }

    /**
     * Same lookup keyed by measurement type name, with no flexsmart bypass, and the same 12-bit
     * default.
     */
    public static int findBitSize(Products product, String measurementType) {
        int bitSize = 0;
        for (ProductMeasures pm : product.getProductMeasuresCollection()) {
            if (pm.getMeasurementTypeId().getMeasurementType().equals(measurementType) && pm.isActive() && pm
                    .isSi() && pm.isDefaultValue()) {
                bitSize = pm.getSensorBitSize();
                break;
            }
        }

        if (bitSize == 0) {
            bitSize = 12;
        }

        return bitSize;
    }

    /**
     * Returns {low, high} in SI units. A flexsmart sensor on a U30 device uses its flexsmart
     * configuration's bounds. Other sensors try the first active SI product measure of the type,
     * then the product's own bounds, and finally 0 to 100.
     */
    public static double[] getSIRealRange(DeviceSensors deviceSensor, String measType, Logger log) {
        boolean productMeasureFound = false;
        double siLow = 0;
        double siHigh = 0;

        if (DeviceUtilities.isU30(deviceSensor.getDeviceId()) && deviceSensor.getSensorId().isFlexsmart()) {
            siLow = deviceSensor.getSensorId().getFlexsmartConfig().getMinValueReal().floatValue();
            siHigh = deviceSensor.getSensorId().getFlexsmartConfig().getMaxValueReal().floatValue();
        } else {

            for (ProductMeasures pm : deviceSensor.getSensorId().getProductId().getProductMeasuresCollection()) {
                if (pm.isActive() && pm.isSi() && pm.getMeasurementTypeId().getMeasurementType().equals(measType)) {
                    log.debug("Found an SI product measure for: " + measType);
                    Float siLowF = pm.getMinValueReal();
                    Float siHighF = pm.getMaxValueReal();

                    // high and low must both be set and must differ
                    if (siLowF != null && siHighF != null && siLowF.floatValue() != siHighF.floatValue()) {
                        siLow = siLowF.floatValue();
                        siHigh = siHighF.floatValue();
                        log.debug("SI low real: " + siLow);
                        log.debug("SI high real: " + siHigh);
                        productMeasureFound = true;
                    }

                    // The search stops at the first matching measure even when its bounds were
                    // rejected, so later SI measures of the same type are never consulted.
                    break;
                }
            }

            if (productMeasureFound == false) {
                log.debug("No or null SI product measure high/low found, getting from Product.");
                Float siLowF = deviceSensor.getSensorId().getProductId().getMinValueReal();
                Float siHighF = deviceSensor.getSensorId().getProductId().getMaxValueReal();

                // high and low must both be set and must differ
                if (siLowF != null && siHighF != null && siLowF.floatValue() != siHighF.floatValue()) {
                    siLow = deviceSensor.getSensorId().getProductId().getMinValueReal().floatValue();
                    siHigh = deviceSensor.getSensorId().getProductId().getMaxValueReal().floatValue();
                    log.debug("SI low real: " + siLow);
                    log.debug("SI high real: " + siHigh);
                } else {
                    // Last resort: a fixed 0 to 100 range, logged as a warning, keeps precision
                    // calculations from receiving a zero-width range.
                    log.warn("Error, no SI low/high found in product_measures or products, setting to 0-100.");
                    siLow = 0;
                    siHigh = 100;
                }
            }
        }
        return new double[] { siLow, siHigh };
    }

    /**
     * Product-only variant with the same order: the first active SI measure of the type, then the
     * product's bounds, then 0 to 100, logged at error level here instead of warn.
     */
    public static double[] getSIRealRange(Products product, String measType, Logger log) {
        boolean productMeasureFound = false;
        double siLow = 0;
        double siHigh = 0;

        for (ProductMeasures pm : product.getProductMeasuresCollection()) {
            if (pm.isActive() && pm.isSi() && pm.getMeasurementTypeId().getMeasurementType().equals(measType)) {
                log.debug("Found an SI product measure for: " + measType);
                Float siLowF = pm.getMinValueReal();
                Float siHighF = pm.getMaxValueReal();

                if ((siLowF != null) && (siHighF != null) && siLowF.floatValue() != siHighF.floatValue()) {
                    siLow = siLowF.floatValue();
                    siHigh = siHighF.floatValue();
                    log.debug("SI low real: " + siLow);
                    log.debug("SI high real: " + siHigh);
                    productMeasureFound = true;
                }

                break;
            }
        }

        if (productMeasureFound == false) {
            log.debug("No or null SI product measure high/low found, getting from Product.");
            Float siLowF = product.getMinValueReal();
            Float siHighF = product.getMaxValueReal();

            if ((siLowF != null) && (siHighF != null) && (siLowF.floatValue() != siHighF.floatValue())) {
                siLow = product.getMinValueReal().floatValue();
                siHigh = product.getMaxValueReal().floatValue();
                log.debug("SI low real: " + siLow);
                log.debug("SI high real: " + siHigh);
            } else {
                log.error("Error, no SI low/high found in product_measures or products, setting to 0-100.");
                siLow = 0;
                siHigh = 100;
            }
        }
        return new double[] { siLow, siHigh };
    }

    /**
     * The null, -888.88 and flexsmart checks run before the converter is built, so no converter is
     * created for values that would pass through anyway.
     */
    public static Double convertValue(DeviceSensors deviceSensor, Double value, String valueUnitSystem,
                                      String convertToSystem) {
        if (value == null || value == -888.88) {
            return value;
        }
        if (deviceSensor.getSensorId().isFlexsmart()) {
            return value;
        }

        UnitConverter unitConverter = UnitConverterFactory.createUnitConverter(deviceSensor.getSensorId()
                .getMeasurementType());
        return convertValue(deviceSensor, value, valueUnitSystem, convertToSystem, unitConverter);

    }

    /**
     * Converts each observation in place and returns the same list. Flexsmart sensors and
     * same-system requests (case-insensitive) return at once. Entries equal to -888.88 are
     * skipped, and system pairs other than SI/US leave every value untouched.
     */
    public static List<Observation> convertValue(DeviceSensors deviceSensor, List<Observation> observations,
                                                 String valueUnitSystem, String convertToSystem) {
        if (deviceSensor.getSensorId().isFlexsmart()) {
            return observations;
        }
        if (valueUnitSystem.equalsIgnoreCase(convertToSystem)) {
            return observations;
        }

        // One converter serves the whole list, built from the sensor's measurement type before the
        // loop.
        UnitConverter unitConverter = UnitConverterFactory.createUnitConverter(deviceSensor.getSensorId()
                .getMeasurementType());
        for (Observation observation : observations) {
            if (observation.getValue() == -888.88) {
                continue;
            }
            Double converted = 0.0;
            if (valueUnitSystem.equalsIgnoreCase("SI") && convertToSystem.equalsIgnoreCase("US")) {
                converted = unitConverter.convertToDefaultUS(observation.getValue());
                observation.setValue(converted);
            } else if (valueUnitSystem.equalsIgnoreCase("US") && convertToSystem.equalsIgnoreCase("SI")) {
                converted = unitConverter.convertToDefaultSI(observation.getValue());
                observation.setValue(converted);
            }
        }

        return observations;
    }

    /**
     * For a non-flexsmart sensor with a US preference, converts the default SI minimum to US. In
     * every other case it returns the SI or flexsmart minimum unconverted, so flexsmart values are
     * never converted. The measure returned by ProductMeasuresUtilities is dereferenced without a
     * null check.
     */
    public static Double minValueRealFor(DeviceSensors deviceSensor, UserPreferences unitsPreference) {
        String unitSystem = unitsPreference.getPreferenceChoiceId().getPreferenceChoice();
        boolean isFlexsmart = deviceSensor.getSensorId().isFlexsmart();
        if (unitSystem.equalsIgnoreCase("us") && !isFlexsmart) {
            ProductMeasures defaultSiProductMeasure =
                    ProductMeasuresUtilities.defaultSiProductMeasure(deviceSensor.getSensorId().getProductId(),
                            deviceSensor.getSensorId().getMeasurementTypeId());
            return convertValue(deviceSensor, Double.valueOf(defaultSiProductMeasure.getMinValueReal().doubleValue()),
                    "SI", "US");
        } else {
            return defaultSiMinValueReal(deviceSensor);
        }
    }

    /**
     * Mirror of minValueRealFor for the upper bound, with the same US and flexsmart rules.
     */
    public static Double maxValueRealFor(DeviceSensors deviceSensor, UserPreferences unitsPreference) {
        String unitSystem = unitsPreference.getPreferenceChoiceId().getPreferenceChoice();
        boolean isFlexsmart = deviceSensor.getSensorId().isFlexsmart();
        if (unitSystem.equalsIgnoreCase("us") && !isFlexsmart) {
            ProductMeasures defaultSiProductMeasure =
                    ProductMeasuresUtilities.defaultSiProductMeasure(deviceSensor.getSensorId().getProductId(),
                            deviceSensor.getSensorId().getMeasurementTypeId());
            return convertValue(deviceSensor, Double.valueOf(defaultSiProductMeasure.getMaxValueReal().doubleValue()),
                    "SI", "US");
        } else {
            return defaultSiMaxValueReal(deviceSensor);
        }
    }

    /**
     * Lower bound in SI units: a flexsmart sensor reads its selected or last configuration, other
     * sensors read the product's default SI measure for the type.
     */
    public static Double defaultSiMinValueReal(DeviceSensors deviceSensor) {
        if (deviceSensor.getSensorId().isFlexsmart()) {
            FlexsmartSensors flexsmartSensor = null;
            if (deviceSensor.getSensorId().getFlexsmartConfig().getId() == null) {
                List<FlexsmartSensors> flexsmartSensors =
                        new ArrayList<FlexsmartSensors>(deviceSensor.getSensorId().getFlexsmartSensorsCollection());
                flexsmartSensor = flexsmartSensors.get(flexsmartSensors.size() - 1);
            } else {
                flexsmartSensor = deviceSensor.getSensorId().getFlexsmartConfig();
            }
            return flexsmartSensor.getMinValueReal().doubleValue();
        } else {
            ProductMeasures defaultSiProductMeasure =
                    ProductMeasuresUtilities.defaultSiProductMeasure(deviceSensor.getSensorId().getProductId(),
                            deviceSensor.getSensorId().getMeasurementTypeId());
            return defaultSiProductMeasure.getMinValueReal().doubleValue();
        }
    }

    /**
     * Upper-bound counterpart of defaultSiMinValueReal, choosing the configuration or measure the
     * same way.
     */
    public static Double defaultSiMaxValueReal(DeviceSensors deviceSensor) {
        if (deviceSensor.getSensorId().isFlexsmart()) {
            FlexsmartSensors flexsmartSensor = null;
            if (deviceSensor.getSensorId().getFlexsmartConfig().getId() == null) {
                List<FlexsmartSensors> flexsmartSensors =
                        new ArrayList<FlexsmartSensors>(deviceSensor.getSensorId().getFlexsmartSensorsCollection());
                flexsmartSensor = flexsmartSensors.get(flexsmartSensors.size() - 1);
            } else {
                flexsmartSensor = deviceSensor.getSensorId().getFlexsmartConfig();
            }
            return flexsmartSensor.getMaxValueReal().doubleValue();
        } else {
            ProductMeasures defaultSiProductMeasure =
                    ProductMeasuresUtilities.defaultSiProductMeasure(deviceSensor.getSensorId().getProductId(),
                            deviceSensor.getSensorId().getMeasurementTypeId());
            return defaultSiProductMeasure.getMaxValueReal().doubleValue();
        }
    }

    /**
     * Wind direction readings (type name compared in any case) are returned unscaled. The
     * measurement type id is checked first so the name lookup is not reached for a sensor without
     * a type.
     */
    public static Double scaleConvertedDataPoint(DeviceSensors deviceSensor, Double multiplier, Double value, Double
            offset) {
        if ((deviceSensor.getSensorId().getMeasurementTypeId() != null) && deviceSensor.getSensorId()
                .getMeasurementType().equalsIgnoreCase("wind direction")) {
            return value;
        }

        // Both Double arguments are unboxed, so a null multiplier or offset throws
        // NullPointerException.
        ScalingConverter scalingConverter = new ScalingConverter(multiplier.doubleValue(), offset.doubleValue());
        return scalingConverter.scale(value);
    }

    /**
     * Range-based variant: the converter maps the real low/high span onto the scaled low/high
     * span, with the same wind direction exemption.
     */
    public static Double scaleConvertedDataPoint(DeviceSensors deviceSensor, Double realLow, Double realHigh,
                                                 Double scaledLow, Double scaledHigh, Double value) {
        if ((deviceSensor.getSensorId().getMeasurementTypeId() != null) && deviceSensor.getSensorId()
                .getMeasurementType().equalsIgnoreCase("wind direction")) {
            return value;
        }
        ScalingConverter scalingConverter = new ScalingConverter(realLow, realHigh, scaledLow, scaledHigh);
        return scalingConverter.scale(value);
    }

    public static Double scaleConvertedDataPoint(DeviceSensors deviceSensor, Double realLow, Double realHigh,
                                                 Double scaledLow, Double scaledHigh, Double value, boolean isStdDev) {
        if ((deviceSensor.getSensorId().getMeasurementTypeId() != null) && deviceSensor.getSensorId()
                .getMeasurementType().equalsIgnoreCase("wind direction")) {
            return value;
        }
        ScalingConverter scalingConverter = new ScalingConverter(realLow, realHigh, scaledLow, scaledHigh);
        // A standard deviation measures spread, which a constant offset does not change, so the
        // converter's offset is zeroed before scaling.
        if (isStdDev) {
            scalingConverter.setOffset(0.0);
        }
        return scalingConverter.scale(value);
    }

    /**
     * Computes both precisions on each call; the overload taking precomputed precisions avoids
     * repeating findPrecision when formatting many points.
     */
    public static String formatScaledDataPoint(DeviceSensors deviceSensor, Double value, String unitSystem) {
        int usPrecision = findPrecision("us", deviceSensor);
        int siPrecision = findPrecision("si", deviceSensor);
        return formatValueFor(deviceSensor, value, unitSystem, usPrecision, siPrecision);
    }

    public static String formatScaledDataPoint(DeviceSensors deviceSensors, Double value, String unitSystem,
                                               int usPrecision, int siPrecision) {
        return formatValueFor(deviceSensors, value, unitSystem, usPrecision, siPrecision);
    }

    public static String formatValueFor(DeviceSensors deviceSensors, Double value, String unitSystem,
                                        int usPrecision, int siPrecision) {
        String formattedValue = null;

        // The formatter is built from both precisions, and its rounding values hold the SI step at
        // index 0 and the US step at index 1.
        DataFormatter df = PrecisionUtilities.createValuePattAndRoundingVal(siPrecision, usPrecision);

        df.setMode(unitSystem);
        Double roundedValue = 0.0;
        // "si" (any case) rounds with the SI step; every other unitSystem string uses the US step.
        if (unitSystem.equalsIgnoreCase("si")) {
            roundedValue = MathUtilities.roundTo(value, df.getRoundingValues()[0]);
        } else {
            roundedValue = MathUtilities.roundTo(value, df.getRoundingValues()[1]);
        }

        // Rounding happens before formatting, so the text reflects the rounded value rather than
        // the raw one.
        formattedValue = df.format(roundedValue);

        return formattedValue;
    }

    public static String formatValueFor(DeviceSensors deviceSensor, Double value, String unitSystem) {
        int usPrecision = findPrecision("us", deviceSensor);
        int siPrecision = findPrecision("si", deviceSensor);
        return formatValueFor(deviceSensor, value, unitSystem, usPrecision, siPrecision);
    }

    /**
     * Converts into toUnitSystem and then formats in that same system. A -888.88 value passes
     * through the conversion unchanged but is still formatted.
     */
    public static String valueFor(DeviceSensors deviceSensor, Double value, String valueUnitSystem,
                                  String toUnitSystem) {
        value = convertValue(deviceSensor, value, valueUnitSystem, toUnitSystem);
        return formatValueFor(deviceSensor, value, toUnitSystem);
    }

    /**
     * Conversion only; the result keeps full double precision with no rounding or formatting.
     */
    public static Double valueForWithoutFormat(DeviceSensors deviceSensor, Double value, String valueUnitSystem,
                                               String toUnitSystem) {
        return convertValue(deviceSensor, value, valueUnitSystem, toUnitSystem);
    }

    /**
     * The product code comparison ignores case, so "EXT-ANALOG" also counts.
     */
    public static boolean isNoSensorAttachedAnalogSensor(DeviceSensors deviceSensor) {
        if (deviceSensor.getSensorId().getProductId().getProductCode().equalsIgnoreCase("ext-analog")) {
            return true;
        }
        return false;
    }

    /**
     * Current and voltage sort first and "unknown" last; the rest, and each of those groups, by
     * name. String.valueOf turns a null type into "null", so the null branches below never run.
     */
    public static final Comparator<MeasurementTypes> measurementCmp = new Comparator<MeasurementTypes>() {
        @Override
        public int compare(MeasurementTypes mt1, MeasurementTypes mt2) {
            // Both names are lowercased, so the final compareTo orders names without regard to
            // case.
            String measurementType1 = String.valueOf(mt1.getMeasurementType()).toLowerCase();
            String measurementType2 = String.valueOf(mt2.getMeasurementType()).toLowerCase();
            boolean first1 = measurementType1.equalsIgnoreCase("current") || measurementType1.equalsIgnoreCase("voltage");
            boolean first2 = measurementType2.equalsIgnoreCase("current") || measurementType2.equalsIgnoreCase("voltage");
            // Boolean.compare orders false before true, so an "unknown" type sorts after anything
            // else, and two "unknown" types compare as equal. For example, "Unknown" against
            // "current" gives compare(true, false) = 1.
            if (measurementType1.equalsIgnoreCase("unknown") || measurementType2.equalsIgnoreCase("unknown")) {
                return Boolean.compare(measurementType1.equalsIgnoreCase("unknown"), measurementType2.equalsIgnoreCase("unknown"));
            } else if (first1 && !first2) {
                return -1;
            } else if (first2 && !first1) {
                return 1;
            } else if (measurementType1 == null && measurementType2 == null) {
                return 0;
            } else if (measurementType1 != null && measurementType2 == null) {
                return -1;
            } else if (measurementType1 == null && measurementType2 != null) {
                return 1;
            }
            return measurementType1.compareTo(measurementType2);
        }
    };

    /**
     * The system property holds a JSON object that maps serial numbers to replacements. A listed
     * serial returns its mapped value and skips the length and sign checks. Any other serial is
     * validated and returned as given. If the property cannot be parsed, the error is printed and
     * the map stays null, so only validation runs.
     */
    public static String validateSensorSerialNumber(String sensorSerialNumberString) throws BadSensorException {
        String jsonString = System.getProperty("bad.sensor.json.list");
        HashMap<String, String> serialNumberMap = null;
        try {
            ObjectMapper mapper = new ObjectMapper();
            serialNumberMap = mapper.readValue(jsonString, HashMap.class);
        } catch (Exception ex) {
            System.out.println("Exception ex: " + ex.getMessage());
        }
        if (serialNumberMap != null && serialNumberMap.containsKey(sensorSerialNumberString)) {
            return serialNumberMap.get(sensorSerialNumberString);
        }

        validateSensorSerialNumberString(sensorSerialNumberString);
        return sensorSerialNumberString;
    }


    private static void validateSensorSerialNumberString(String sensorSerialNumber) throws BadSensorException {
        // The limit comes from a system property each call; a missing or non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        int badSensorSerialNumberSize = Integer.parseInt(System.getProperty("bad.serial.number.length"));
        // A length equal to the limit passes; with a limit of 10, an 11-character serial throws
        // BadSensorException.
        if (sensorSerialNumber.length() > badSensorSerialNumberSize) {
            System.out.println("Error, serial number too long");
            throw new BadSensorException("Error, serial number too long");
        }

        // Any serial whose text starts with "-" is rejected, whatever follows it.
        if (sensorSerialNumber.startsWith("-")) {
            System.out.println("Error, serial number is negative");
            throw new BadSensorException("Error, serial number is negative");
        }
    }

    @Deprecated
    public static String formatMeasurement(int precision, double value) {
        // Rounds to the given number of decimal places: precision 2 and 3.14159 give
        // round(314.159) = 314, then 3.14. A negative precision rounds to tens or beyond:
        // precision -1 and 1234 give 123, then 1230.
        double precisionValue = Math.round(value * Math.pow(10, precision)) * Math.pow(10, precision * -1);

        // Positive precision prints exactly that many decimals; zero or negative precision prints
        // a whole number.
        if (precision > 0) {
            String formatter = "%." + precision + "f";
            return String.format(formatter, precisionValue);
        }
        return "" + Math.round(precisionValue);
    }

    /**
     * Builds a Measurement for the sensor and configures it from the matching scaled series, else
     * the matching flexsmart configuration, else the device sensor's own coefficients. It picks a
     * unit index for the requested system, converts US requests into the unit named defaultUom,
     * and applies the series multiplier and offset last.
     */
    @Deprecated
    public static double convert(DeviceSensors deviceSensor, String units, String uom, String defaultUom,
                                 String measurementType,
                                 double value) {
        boolean isFlexsmart = deviceSensor.getSensorId().isFlexsmart();
        boolean isScaled = deviceSensor.isScalingConfigured();

        Measurement om = MeasurementFactory.createForSensor(deviceSensor.getSensorId(), isScaled);
        // Passing uom restricts the series to one with that unit; a null uom takes the newest
        // active series.
        ScaledSeries scaledSeries = SensorUtilities.getMaxScaledSeriesFromDeviceSensor(deviceSensor, uom);

        if (scaledSeries != null) {
            // this is a Scaled Sensor
            om.setUnit(scaledSeries.getUnit());
            om.setLongProp(scaledSeries.getName());
            om.setProp(scaledSeries.getName());
            Channel.getBasePrecision(deviceSensor);
            om.createValuePattAndRoundingVal(deviceSensor);
            // populate coefficients and multipliers for scaled sensors as well
            if (!isFlexsmart) {
                // Coefficients and multipliers are populated on the device sensor before
                // om.populate reads them, so this order must be kept.
                deviceSensor.populateConversionCoefficients();
                deviceSensor.populatePrecisionMultipliers();
                om.populate(deviceSensor);
            }
        } else {
            FlexsmartSensors flexsmartSensor =
                    SensorUtilities.getMaxFlexsmartConfigFromDeviceSensor(deviceSensor, uom, measurementType);
            if (flexsmartSensor != null) {
                // this is a Flexsmart
                om.setUnit(flexsmartSensor.getUnitOfMeasure());
                om.setLongProp(flexsmartSensor.getMeasurementType());
                om.setProp(flexsmartSensor.getMeasurementTypeShort());
                om.createValuePattAndRoundingVal(deviceSensor);
            } else {
                deviceSensor.populateConversionCoefficients();
                deviceSensor.populatePrecisionMultipliers();
                om.populate(deviceSensor);
            }
        }

        if (isFlexsmart) {
            om.setUnitIndex(0);
        } else if (om.getUnitOptions().length > 1) {
            if (units.equalsIgnoreCase("US")) {
                om.setUnitIndex(om.getPrefUSUnitIndex());
            } else {
                om.setUnitIndex(0);
            }
        } else {
            // With a single option, the index is reset to 0 only for a null units value or exactly
            // "SI" (case-sensitive); otherwise it is left as created.
            if ((units == null) || units.equals("SI")) {
                om.setUnitIndex(0);
            }
        }
        if (isScaled && (scaledSeries != null)) {
            om.setScalable(true);
        }

        if (units.equalsIgnoreCase("US")) {
            String[] unitOptions = om.getUnitOptions(); // get all option names for unit selection
            // The value is converted only when defaultUom matches one of the option names; with no
            // match, it stays in its original units.
            for (int i = 0; i < unitOptions.length; i++) {
                if (defaultUom.equals(unitOptions[i])) {
                    value = om.convertFromNew(value, i);
                    break;
                }
            }
        }
        // apply the series multiplier and offset
        if (isScaled && (scaledSeries != null)) {
            double multiplier = scaledSeries.getMultiplierAsDouble();
            double offset = scaledSeries.getOffsetAsDouble();
            value = multiplier * value + offset;
        }
        return value;
    }

    @Deprecated
    public static Integer determineMultiplierPrecision(Double multiplier) {
        Integer multiplierPrecision = 0;
        // handle negative
        if (multiplier < 0) {
            multiplier = multiplier * -1;
        }
        // determine number of digits in multiplier
        multiplierPrecision = Double.valueOf(Math.floor(Math.log10(multiplier))).intValue();

        return multiplierPrecision;
    }

    @Deprecated
    public static Integer defaultSiPrecision(DeviceSensors deviceSensor) {
        Integer defaultPrecision = null;
        if (isFlexsmart(deviceSensor.getSensorId())) {
            if (deviceSensor.getSensorId().getFlexsmartConfig().getId() == null) {
                List<FlexsmartSensors> flexsmartSensors =
                        new ArrayList<FlexsmartSensors>(deviceSensor.getSensorId().getFlexsmartSensorsCollection());
                FlexsmartSensors last = flexsmartSensors.get(flexsmartSensors.size() - 1);
                defaultPrecision = last.getBasePrecision();
            } else {
                defaultPrecision = deviceSensor.getSensorId().getFlexsmartConfig().getBasePrecision();
            }
        } else {
            defaultPrecision = findPrecision("SI", deviceSensor);
        }
        return defaultPrecision;
    }

    @Deprecated
    public static Integer usPrecision(DeviceSensors deviceSensor) {
        Integer usPrecision = null;
        if (isFlexsmart(deviceSensor.getSensorId())) {
            if (deviceSensor.getSensorId().getFlexsmartConfig().getId() == null) {
                List<FlexsmartSensors> flexsmartSensors =
                        new ArrayList<FlexsmartSensors>(deviceSensor.getSensorId().getFlexsmartSensorsCollection());
                FlexsmartSensors last = flexsmartSensors.get(flexsmartSensors.size() - 1);
                usPrecision = last.getBasePrecision();
            } else {
                usPrecision = deviceSensor.getSensorId().getFlexsmartConfig().getBasePrecision();
            }
        } else {
            usPrecision = findPrecision("US", deviceSensor);

        }
        return usPrecision;
    }
}
