package com.quanora.measurement;

import com.quanora.aurora.entity.DeviceSensors;
import com.quanora.aurora.entity.FlexsmartSensors;
import com.quanora.aurora.util.sensor.SensorUtilities;
import com.quanora.dw.entity.MeasurementType;
import com.quanora.dw.entity.Sensor;
import com.quanora.xfer.precision.DataFormatter;
import com.quanora.xfer.precision.PrecisionUtilities;

import java.util.ArrayList;
import java.util.Date;

public class Measurement
{
	public void populate (DeviceSensors deviceSensor)
	{
		// Unit slot 0 is read with true and made the SI default. Slot 1 is read with false and
		// made the US default. The patterns and rounding values built next use the same order.
		m_strLongProp = deviceSensor.getSensorId ().getMeasurementTypeId ().getMeasurementType ();
		m_strProp = deviceSensor.getSensorId ().getMeasurementTypeId ().getMeasurementTypeShort ();
		m_strAllPossibleUnits = new String[2];
		m_strAllPossibleUnits[0] = deviceSensor.getSensorId ().getUnitOfMeasure (true);
		m_strAllPossibleUnits[1] = deviceSensor.getSensorId ().getUnitOfMeasure (false);
		m_iDefaultUSIndex = 1;
		m_iDefaultSIIndex = 0;
		createValuePattAndRoundingVal (deviceSensor);
		m_iWorkingRangeIndex = 0;
		// The coefficient list must hold one double[] per unit index, in that same order, for
		// convertTo and convertFromNew.
		m_conversionCoeffs = deviceSensor.getConversionCoefficients ();
		setScalable (false);
	}

	/**
	 * Takes a sensor and creates default units and display and rounding settings for it
	 * 
	 * @param dwSensor
	 */
	public void populate (Sensor dwSensor)
	{
		MeasurementType mt = dwSensor.getMeasurementType ();

		m_strLongProp = mt.getMeasurementTypeName ();
		m_strProp = mt.getMeasurementTypeShort ();
		m_strAllPossibleUnits = new String[2];
		m_strAllPossibleUnits[0] = dwSensor.getSiUnit ().getUnitOfMeasure ();
		m_strAllPossibleUnits[1] = dwSensor.getUsUnit ().getUnitOfMeasure ();

		// If SI and US units are the same then use the SI unit for US as well
		if (m_strAllPossibleUnits[0] != null && m_strAllPossibleUnits[0].equals (m_strAllPossibleUnits[1])) {
			m_iDefaultUSIndex = 0;
		} else {
			m_iDefaultUSIndex = 1;
		}
		m_iDefaultSIIndex = 0;

		createValuePattAndRoundingValDW (dwSensor);
		m_iWorkingRangeIndex = 0;
		setScalable (false);
	}

	public void populateFlexSmart (DeviceSensors sensorConfig)
	{
		// reuse the existing flexsmart configuration if the sensor has one
		FlexsmartSensors flexsmartSensor = sensorConfig.getSensorId ().getFlexsmartConfig ();
		if (sensorConfig.getSensorId ().getFlexsmartConfig () == null) {
			flexsmartSensor = new FlexsmartSensors ();
		}
		sensorConfig.getSensorId ().setIsFlexsmart (true);
		// Reads the user range and units from this object, so those must be set before this call.
		// getUnitOptions must also be non-null with at least one entry.
		flexsmartSensor.setMeasurementType (getLongProp ());
		flexsmartSensor.setMeasurementTypeShort (getProp ());
		flexsmartSensor.setMinValueReal (getUserConfigLow ());
		flexsmartSensor.setMaxValueReal (getUserConfigHigh ());
		flexsmartSensor.setSensorId (sensorConfig.getSensorId ());
		flexsmartSensor.setCreatedAt (new Date ());
		flexsmartSensor.setIsActive (true);
		ArrayList<String> units = new ArrayList<String> ();
		units.add (getUnitOptions ()[0]);
		flexsmartSensor.setUnitOfMeasure (getUnitOptions ()[0]);

		int basePrecision = calculateBasePrecision (getUserConfigLow (), getUserConfigHigh ());
		flexsmartSensor.setBasePrecision (basePrecision);

		createValuePattAndRoundingVal (sensorConfig);

		// The config is attached last, after every field has been filled. The sensor never points
		// at a half-filled new config.
		sensorConfig.getSensorId ().setFlexsmartConfig (flexsmartSensor);

	}

	/**
	 * Finds the number of decimal places needed to show one raw step over the user range. The
	 * range is split into 2^sampleBits steps. For example, 12 bits gives 4096 steps, and 0..100
	 * gives a step of about 0.0244. The first power of ten at or below that is 0.01, so the result
	 * is 2.
	 */
	public int calculateBasePrecision (float userLow, float userHigh)
	{
		byte bitSize = getSampleBits ();
		double numSamples = Math.pow (2.0d, bitSize);

		double delta = Math.abs ((userHigh - userLow) / numSamples);

		int basePrecision = 0;

		// A zero-width range keeps precision 0. If both limits are still at their
		// NEGATIVE_INFINITY defaults, delta is NaN. NaN fails every comparison below, so the
		// result is also 0.
		if (delta != 0) {
			// For steps below 1, move down one decade at a time until the step is at least 10^i.
			// The result is -i, a positive count of decimals.
			if (delta < 1.0) {
				int i = -1;
				for (int count = 0; count < 1000; count++) {
					double d = Math.pow (10.0d, i);
					if (delta >= d) {
						basePrecision = -i;
						break;
					}
					i--;
				}
			} else { // delta >= 1.0
				for (int i = 0; i < 1000; i++) {
					double d = Math.pow (10.0d, i);
					double d2 = Math.pow (10.0d, i + 1);
					if (delta >= d && delta < d2) {
						basePrecision = -i;
						break;
					}
				}
			}
		}
		return basePrecision;
	}

	/** Constructor */
	public Measurement ()
	{

	}

	/**
	 * Transfer function
	 * 
	 * Take the raw reading values and convert it to the mapped values.
	 * 
	 * Subclasses override this; the default returns the raw value.
	 * 
	 * @param[in] rawVal, an array of the raw readings
	 * 
	 * @return the converted mapped value
	 */
	public double Xfer (int[] rawVal)
	{
		return rawVal[0];
	}

	/**
	 * Reverse Transfer Function (inverse)
	 * 
	 * Take the mapped readings values and convert it to the raw value.
	 * 
	 * @param[in] dblFN, the user space value
	 * 
	 * @return raw value, or Integer.MIN_VALUE if none matches
	 */
	public int revXfer (double dblFN)
	{
		// Finds the raw count whose transferred value lies nearest dblFN. The search runs through
		// Xfer, so any subclass curve is inverted without a closed form.
		int iFN = -1;
		double[] dblRange = getSensorFullRange ();
		// estimated relative position of the value within the full range
		double estimate = (dblFN - dblRange[0]) / (dblRange[1] - dblRange[0]);

		int full_raw = (int) Math.pow (2.0, getSampleBits ());
		int loIndex = 0;
		int hiIndex = 0;
		// The half-width of the window is 10% of the raw span. For example, 12 bits gives 4096, so
		// the window is 409 counts each side. With an estimate of 0.5, it searches raw 1639..2456.
		int iAccuracy = (int) (0.1 * full_raw);
		int i = 0;
		int rawVal[] = new int[1];
		boolean isPositive = isXferPositive ();
		double tmpX1, tmpX2;

		if (isPositive) {
			// search a window of 0.1 * full_raw on either side of the estimate
			loIndex = (int) (estimate * full_raw) - iAccuracy;
			hiIndex = loIndex + (2 * iAccuracy);
			for (i = loIndex; i < hiIndex; i++) {
				rawVal[0] = i;
				tmpX1 = Xfer (rawVal);
				rawVal[0] = (i + 1);
				tmpX2 = Xfer (rawVal);
				// Takes the first pair of neighbouring counts that brackets dblFN. It returns
				// whichever of the two gives the closer value, and the upper one on a tie.
				if (dblFN >= tmpX1 && dblFN < tmpX2) {
					if (Math.abs (dblFN - tmpX1) < Math.abs (dblFN - tmpX2)) {
						iFN = i;
					} else {
						iFN = i + 1;
					}
					return iFN;
				}
			}
		} else {
			// search a window of 0.1 * full_raw on either side of the mirrored estimate
			loIndex = full_raw - (int) (estimate * full_raw) + iAccuracy;
			hiIndex = loIndex - (2 * iAccuracy);
			for (i = loIndex; i > hiIndex; i--) {
				rawVal[0] = i;
				tmpX1 = Xfer (rawVal);
				rawVal[0] = (i - 1);
				tmpX2 = Xfer (rawVal);
				if (dblFN >= tmpX1 && dblFN < tmpX2) {
					if (Math.abs (dblFN - tmpX1) < Math.abs (dblFN - tmpX2)) {
						iFN = i;
					} else {
						iFN = i - 1;
					}
					return iFN;
				}
			}
		}
		// If the windowed search around the estimate finds nothing, fall back to a linear search
		i = 0;
		while (i < full_raw) {
			rawVal[0] = i;
			tmpX1 = Xfer (rawVal);
			rawVal[0] = (i + 1);
			tmpX2 = Xfer (rawVal);
			if (isPositive) {
				if (dblFN >= tmpX1 && dblFN < tmpX2) {
					if (Math.abs (dblFN - tmpX1) < Math.abs (dblFN - tmpX2)) {
						iFN = i;
					} else {
						iFN = i + 1;
					}
					return iFN;
				}
			} else {
				if (dblFN >= tmpX2 && dblFN < tmpX1) {
					if (Math.abs (dblFN - tmpX1) < Math.abs (dblFN - tmpX2)) {
						iFN = i;
					} else {
						iFN = i + 1;
					}
					return iFN;
				}
			}
			i++;
		}
		// no raw value maps to the given value
		return Integer.MIN_VALUE;
	}

	/**
	 * Test to see whether the slope of the transfer function is positive or not around
	 * the middle of the raw range.
	 * 
	 * @return true if positive slope, false otherwise
	 */
	public boolean isXferPositive ()
	{
		// Decides the search direction for revXfer from a single sample near mid-range. A curve
		// that is flat there, or folds over, is reported as not positive.
		int rawVal1[] = new int[1];
		int rawVal2[] = new int[1];

		int full_raw = (int) Math.pow (2.0, getSampleBits ());
		rawVal1[0] = full_raw / 2;
		// With 4096 counts, this compares raw 2048 against raw 2053. Equal values return false.
		rawVal2[0] = (full_raw + 10) / 2; // a few counts above the middle of the range
		double valTmp1, valTmp2;
		valTmp1 = Xfer (rawVal1);
		valTmp2 = Xfer (rawVal2);
		if (valTmp2 > valTmp1) { return true; }
		return false;
	}

	/**
	 * Linear Transfer Function.<br>
	 * <br>
	 * Maps a raw value linearly between zero_scale and full_scale. The raw value is
	 * offset by half a bit before scaling, so that values can be interpolated between
	 * raw counts.<br>
	 * <br>
	 * mapped_value = (raw_value + 0.5) * (full_scale - zero_scale) / full_raw + zero_scale
	 * 
	 * @param[in] raw_value, the raw reading
	 * @param[in] full_raw, the bit range of the sensor (raw_value/full_raw should be
	 *        between [0..1] )
	 * @param[in] zero_scale the minimum value of the range the sensor is supposed to read
	 *        (when raw value is 0)
	 * @param[in] full_scale the maximum value of the range the sensor is supposed to read
	 *        (when raw value is 2^bits-1)
	 * 
	 * @return the mapped value
	 */
	public static double Linear (double raw_value, double full_raw, double zero_scale, double full_scale)
	{
		// Worked example: with raw 0, full_raw 4096 and a range of 0..100, the result is
		// 0.5*100/4096, about 0.0122. Raw 4095 gives about 99.99, so neither end reaches the scale
		// limits exactly.
		return (raw_value + 0.5) * (full_scale - zero_scale) / full_raw + zero_scale;
	}

	/**
	 * Property getter method
	 */
	public String getLongProp ()
	{
		return m_strLongProp;
	}

	/**
	 * Property getter method
	 */
	public String getProp ()
	{
		return m_strProp;
	}

	/**
	 * Property getter method
	 */
	public String getCurrentUnit ()
	{
		try {
			// A null unit array yields "". An index outside the array still throws
			// ArrayIndexOutOfBoundsException.
			return m_strAllPossibleUnits[m_iCurrentUnitIndex];
		} catch (NullPointerException npe) {
			return "";
		}
	}

	/**
	 * Accessor function for the m_iCurrentUnitIndex
	 */
	public int getUnitIndex ()
	{
		return m_iCurrentUnitIndex;
	}

	/**
	 * Accessor function for the m_iCurrentUnitIndex
	 */
	public void setUnitIndex (int index)
	{
		m_iCurrentUnitIndex = index;
	}

	/**
	 * Property getter method
	 */
	public String[] getUnitOptions ()
	{
		return m_strAllPossibleUnits;
	}

	/**
	 * Accessor function for the m_iDefaultUSIndex
	 */
	public int getPrefUSUnitIndex ()
	{
		return m_iDefaultUSIndex;
	}

	/**
	 * Accessor function for the m_iDefaultSIIndex
	 */
	public int getPrefSIUnitIndex ()
	{
		return m_iDefaultSIIndex;
	}

	public double[] getRoundingValues ()
	{
		return m_dblRoundingValues;
	}

	public void setRoundingValues (double[] rValues)
	{
		m_dblRoundingValues = rValues;
	}

	public ArrayList getConversionCoeffs ()
	{
		return m_conversionCoeffs;
	}

	public void setConversionCoeffs (ArrayList conversionCoeffs)
	{
		m_conversionCoeffs = conversionCoeffs;
	}

	/**
	 * setting Long name for measurement
	 */
	public void setLongProp (String strLongProp)
	{
		m_strLongProp = strLongProp;
	}

	/**
	 * setting short name for measurement
	 */
	public void setProp (String strProp)
	{
		m_strProp = strProp;
	}

	/**
	 * setting a single measurement unit
	 */
	public void setUnit (String strUnit)
	{
		// This shrinks the unit list to one entry and resets every index to 0, so all indices stay
		// within bounds.
		m_strAllPossibleUnits = new String[1];
		m_strAllPossibleUnits[0] = strUnit;
		m_iCurrentUnitIndex = 0;
		// the single unit is the default for both US and SI
		m_iDefaultUSIndex = 0;
		m_iDefaultSIIndex = 0;
	}

	/**
	 * allow setting both SI and US units with added index
	 */
	public void setUnits (String strUnit, int index)
	{
		// Both slots get the same unit. The US default stays at 1, so callers can still select
		// either slot.
		m_strAllPossibleUnits = new String[2];
		m_strAllPossibleUnits[0] = strUnit;
		m_strAllPossibleUnits[1] = strUnit;

		m_iDefaultUSIndex = 1;
		m_iDefaultSIIndex = 0;
		m_iCurrentUnitIndex = index;
	}

	public int getSensorType ()
	{
		return m_iSensorType;
	}

	/**
	 * Not supported here; always returns false.
	 */
	public boolean setSensorType (int iSensorType)
	{
		return false;
	}

	/**
	 * get the displayFormat
	 */
	public String getDisplayFormat (int index)
	{
		return m_strAllValuePatterns[index];
	}

	/**
	 * get the displayFormat for the current unit
	 */
	public String getCurrentDisplayFormat ()
	{
		return m_strAllValuePatterns[m_iCurrentUnitIndex];
	}

	/**
	 * set the displayFormat
	 */
	public void setDisplayFormat (String strDisplayFormat)
	{
		// This leaves only pattern 0. getCurrentDisplayFormat throws if the current unit index is
		// above 0.
		m_strAllValuePatterns = new String[1];
		m_strAllValuePatterns[0] = strDisplayFormat;
	}

	/**
	 * Builds the SI and US value patterns and rounding values from a base precision plus
	 * optional per-unit offsets.
	 */
	public void createValuePattAndRoundingVal (int basePrecision, int[] units_deltas)
	{

		int siPrecision;
		int usPrecision;
		// A non-empty units_deltas needs at least two entries: [0] is the SI offset and [1] is the
		// US offset.
		if (units_deltas == null || units_deltas.length == 0) {
			siPrecision = basePrecision;
			usPrecision = basePrecision;
		} else {
			siPrecision = (basePrecision + units_deltas[0]);
			usPrecision = (basePrecision + units_deltas[1]);
		}
		// Precision 2 gives "#,##0.00;-#,##0.00" and rounding 0.01. Precision 0 or less adds no
		// zeros, which leaves "#,##0." and rounding 10^-p (1 for 0).
		String strBasePatt = "#,##0.";
		String strSIValPatt = strBasePatt;
		String strUSValPatt = strBasePatt;

		for (int i = 0; i < siPrecision; i++) {
			strSIValPatt = strSIValPatt + "0";
		}

		for (int i = 0; i < usPrecision; i++) {
			strUSValPatt = strUSValPatt + "0";
		}

		m_strAllValuePatterns = new String[2];
		m_strAllValuePatterns[0] = strSIValPatt + ";-" + strSIValPatt;
		m_strAllValuePatterns[1] = strUSValPatt + ";-" + strUSValPatt;

		m_dblRoundingValues = new double[2];
		// the rounding value is 10^-precision for each unit
		m_dblRoundingValues[0] = 1 / Math.pow (10, siPrecision);
		m_dblRoundingValues[1] = 1 / Math.pow (10, usPrecision);
	}

	/**
	 * Sets the value patterns and rounding values from the SI and US precision of the
	 * device sensor.
	 */
	public void createValuePattAndRoundingVal (DeviceSensors deviceSensor)
	{

		Integer usPrecision = SensorUtilities.findPrecision ("us", deviceSensor);
		Integer siPrecision = SensorUtilities.findPrecision ("si", deviceSensor);

		DataFormatter df = PrecisionUtilities.createValuePattAndRoundingVal (siPrecision, usPrecision);
		m_strAllValuePatterns = df.getValuePatterns ();
		m_dblRoundingValues = df.getRoundingValues ();
	}

	/**
	 * Sets the value patterns and rounding values from the SI and US precision of the
	 * sensor.
	 */
	public void createValuePattAndRoundingValDW (Sensor sensor)
	{

		Integer usPrecision = sensor.getUsPrecision ();
		Integer siPrecision = sensor.getSiPrecision ();

		DataFormatter df = PrecisionUtilities.createValuePattAndRoundingVal (siPrecision, usPrecision);
		m_strAllValuePatterns = df.getValuePatterns ();
		m_dblRoundingValues = df.getRoundingValues ();
	}

	public double convertTo (double dblValue, int convertToIndex)
	{

		if (m_conversionCoeffs == null) { return dblValue; }
		// The value -888.88 passes through unconverted, so it is never scaled or rounded like a
		// reading.
		if (dblValue == -888.88) { return dblValue; }

		// The coefficients come highest power first. For example, {1.8, 32} evaluates to 1.8x +
		// 32, and {5} is a constant.
		double[] coeff = (double[]) m_conversionCoeffs.get (convertToIndex);
		/*
		 * Need to sum up the results of each coefficient times (pow(x, N)) where N
		 * starts at the number of coefficients-1 and ends with 0
		 */
		double convertedVal = 0;
		for (int i = 0; i < coeff.length; i++) {
			convertedVal += coeff[i] * Math.pow (dblValue, (coeff.length - 1 - i));
		}

		return convertedVal;
	}

	/**
	 * Converts the value to the current unit using its conversion coefficients, rounding
	 * the result unless the sensor is scalable
	 */
	public double convertFromNew (double dblValue, int convertFromIndex)
	{

		if (m_conversionCoeffs == null) { return dblValue; }
		if (dblValue == -888.88) { return dblValue; }

		// The coefficients and the rounding step are both picked by the current unit index, not by
		// convertFromIndex.
		double[] coeff = (double[]) m_conversionCoeffs.get (m_iCurrentUnitIndex);

		/*
		 * Need to sum up the results of each coefficient times (pow(x, N)) where N
		 * starts at the number of coefficients-1 and ends with 0
		 */
		double convertedVal = 0;
		for (int i = 0; i < coeff.length; i++) {
			int pow = coeff.length - 1 - i; // Remember every coefficient gets it's own
														// pow
			convertedVal += coeff[i] * Math.pow (dblValue, pow); // Have to sum them all
		}
		if (isScalable ()) {
			return convertedVal;
		} else {
			// This rounds to the current unit's step. For example, 3.14159 with step 0.01 gives
			// 3.14. The rounding array must have an entry at the current index.
			return roundTo (convertedVal, m_dblRoundingValues[m_iCurrentUnitIndex]);
		}
	}

	/**
	 * Returns dblValue unchanged
	 */
	public double convertFrom (double dblValue, int iUnitIndex)
	{

		return dblValue;
	}

	/**
	 * Get Sensor's full range in user space<br>
	 * <br>
	 * The sensor full range requires doing a Xfer call on the lowest and highest raw
	 * values.<br>
	 * 
	 * @return the low and high values as a double[] array, NaN on failure
	 */
	public double[] getSensorFullRange ()
	{
		// Reads the span ends at raw 0 and at getFullRaw()-1. If full raw is unset (0), the top
		// end is evaluated at raw -1. Any exception from Xfer makes both ends NaN instead of
		// propagating.
		double[] myDoubles = new double[2];
		int[] myInts = { 0, 0 };

		try {
			myInts[0] = 0;
			myDoubles[0] = Xfer (myInts); // Take the zero point
			myInts[0] = (int) (getFullRaw () - 1);
			myDoubles[1] = Xfer (myInts); // Take the max point
		} catch (Exception ex) {
			myDoubles[0] = Double.NaN;
			myDoubles[1] = Double.NaN;
		}
		return myDoubles;
	}

	public boolean isScalable ()
	{
		return m_bIsScalable;
	}

	public void setScalable (boolean bIsScalable)
	{
		m_bIsScalable = bIsScalable;
	}

	public double getFullRaw ()
	{
		return m_dblFullRaw;
	}

	public void setFullRaw (double dblFullRaw)
	{
		m_dblFullRaw = dblFullRaw;
	}

	public double getNumDecPlaces ()
	{
		// After setNumDecPlaces, the array holds a single entry. Any current unit index above 0
		// then throws.
		return m_dblRoundingValues[m_iCurrentUnitIndex];
	}

	public void setNumDecPlaces (double m_dblNumDecPlaces)
	{
		// This replaces the per-unit rounding values with one shared value at index 0.
		m_dblRoundingValues = new double[1];
		m_dblRoundingValues[0] = m_dblNumDecPlaces;
	}

	public void setWorkingRangeIndex (int index)
	{
		m_iWorkingRangeIndex = index;
	}

	public int getWorkingRangeIndex ()
	{
		return m_iWorkingRangeIndex;
	}

	// Tag specific properties
	public String getSerialNumber ()
	{
		return m_strTagSerialNumber;
	}

	public void setSerialNumber (String serial)
	{
		m_strTagSerialNumber = serial;
	}

	public int getSlotNumber ()
	{
		return m_iSlotNumber;
	}

	public void setSlotNumber (int slot)
	{
		m_iSlotNumber = slot;
	}

	public int getSubSensorNumber ()
	{
		return m_iSubSensor;
	}

	public void setSubSensorNumber (int sub)
	{
		m_iSubSensor = sub;
	}

	public String getPartNumber ()
	{
		return m_strPartNumber;
	}

	public void setPartNumber (String part)
	{
		m_strPartNumber = part;
	}

	public byte getSampleBits ()
	{
		return m_byTagSampleBits;
	}

	public void setSampleBits (byte sampleBits)
	{
		m_byTagSampleBits = sampleBits;
	}

	public byte getPreConverter ()
	{
		return m_byTagPreConverter;
	}

	public void setPreConverter (byte preConverter)
	{
		m_byTagPreConverter = preConverter;
	}

	public byte getXferFunction ()
	{
		return m_byTagXferFunction;
	}

	public void setXferFunction (byte xferFunction)
	{
		m_byTagXferFunction = xferFunction;
	}

	public byte getParamSize ()
	{
		return m_byParamBytes;
	}

	public void setParamSize (byte paramSize)
	{
		m_byParamBytes = paramSize;
	}

	public int getFirstParam ()
	{
		return m_iParam0Map;
	}

	public void setFirstParam (int firstParam)
	{
		m_iParam0Map = firstParam;
	}

	public int getSecondParam ()
	{
		return m_iParam1Map;
	}

	public void setSecondParam (int secondParam)
	{
		m_iParam1Map = secondParam;
	}

	public double getLowLimit ()
	{
		return m_dblLowLimit;
	}

	public void setLowLimit (double lowLimit)
	{
		m_dblLowLimit = lowLimit;
	}

	public double getHighLimit ()
	{
		return m_dblHighLimit;
	}

	public void setHighLimit (double highLimit)
	{
		m_dblHighLimit = highLimit;
	}

	public double getXferResult ()
	{
		return m_dblFN;
	}

	// Sensor placement, wall, ceiling, etc.
	public String getLocation ()
	{
		return m_strLocation;
	}

	public void setLocation (String strLocation)
	{
		m_strLocation = strLocation;

	}

	public void setSupportsExcitationPower (boolean supports)
	{
		m_bExcitationPower = supports;
	}

	public boolean supportsExcitationPower ()
	{
		return m_bExcitationPower;
	}

	/**
	 * Whether this is a flexsmart sensor
	 */
	public boolean getIsFlexSmart ()
	{
		return m_bIsFlexSmart;
	}

	public void setIsFlexSmart (boolean m_bIsFlexSmart)
	{
		this.m_bIsFlexSmart = m_bIsFlexSmart;
	}

	public boolean getNativeUnits ()
	{
		return m_bNativeUnits;
	}

	public void setNativeUnits (boolean b)
	{
		m_bNativeUnits = b;
	}

	// warmup time, if applicable
	public int getWarmUp ()
	{
		return m_iWarmUp;
	}

	public void setWarmUp (int warmUp)
	{
		m_iWarmUp = warmUp;
	}

	public long getExcitationReadyTime ()
	{
		return m_lExcitationReadyTime;
	}

	public void setExcitationReadyTime (long time)
	{
		m_lExcitationReadyTime = time;
	}

	public String getCurrentWarmUpString ()
	{
		return m_strWarmUp;
	}

	public void setCurrentWarmUpString (String strWarmUp)
	{
		m_strWarmUp = strWarmUp;
	}

	// part#
	public String getAttachedSensorPartNumber ()
	{
		return m_strSensorPartNumber;
	}

	public void setAttachedSensorPartNumber (String strSensorPartNumber)
	{
		m_strSensorPartNumber = strSensorPartNumber;
	}

	// native unit string of the sensor
	public String getNativeUnitString ()
	{
		return m_strNativeUnits;
	}

	public void setNativeUnitString (String strNativeUnits)
	{
		m_strNativeUnits = strNativeUnits;
	}

	// user configured range
	public float getUserConfigLow ()
	{
		return m_fltUserLow;
	}

	public void setUserConfigLow (float userLow)
	{
		m_fltUserLow = userLow;
	}

	public float getUserConfigHigh ()
	{
		return m_fltUserHigh;
	}

	public void setUserConfigHigh (float userHigh)
	{
		m_fltUserHigh = userHigh;
	}

	public float getNativeLow ()
	{
		return m_fltNativeLow;
	}

	public void setNativeLow (float nativeLow)
	{
		m_fltNativeLow = nativeLow;
	}

	public float getNativeHigh ()
	{
		return m_fltNativeHigh;
	}

	public void setNativeHigh (float nativeHigh)
	{
		m_fltNativeHigh = nativeHigh;
	}

	// voltage low raw reading
	public void setVoltageRawLow (int rawLow)
	{
		m_iVoltRawLow = rawLow;
	}

	// voltage high raw reading
	public void setVoltageRawHigh (int rawHigh)
	{
		m_iVoltRawHigh = rawHigh;
	}

	// current low raw reading
	public void setCurrentRawLow (int rawLow)
	{
		m_iCurRawLow = rawLow;
	}

	// current high raw reading
	public void setCurrentRawHigh (int rawHigh)
	{
		m_iCurRawHigh = rawHigh;
	}

	public int getVoltageRawLow ()
	{
		return m_iVoltRawLow;
	}

	public int getVoltageRawHigh ()
	{
		return m_iVoltRawHigh;
	}

	public int getCurrentRawLow ()
	{
		return m_iCurRawLow;
	}

	public int getCurrentRawHigh ()
	{
		return m_iCurRawHigh;
	}

	public String getProductName ()
	{
		return m_strProductName;
	}

	public void setProductName (String m_strProductName)
	{
		this.m_strProductName = m_strProductName;
	}

	public static double roundTo (double value, double nearest)
	{
		// Math.round returns a long, which is cast back to double. For example, 2.345 with nearest
		// 0.1 gives round(23.45)=23, then 2.3. The value times 1/nearest must fit in a long.
		return (double) Math.round (value * (1 / nearest)) / (1 / nearest);
	}

	public static double roundTo2 (double number, double nearest)
	{
		double modifier = 1.0 / nearest;
		// Same as roundTo, except it computes the reciprocal once.
		return Math.round (number * modifier) / modifier;
	}

	/**
	 * Override the default clone call
	 */
	@Override
	public Object clone ()
	{
		Measurement om;
		try {
			// calls the subclass version if it exists
			// by default in this case the same as Measurement()
			om = (Measurement) getClass ().newInstance ();
		} catch (Exception e) {
			om = new Measurement ();
		}
		// Only the fields below are copied. Conversion coefficients, tag settings, limits and user
		// range keep the new instance's defaults.
		om.m_dblFullRaw = m_dblFullRaw;
		om.m_strLongProp = m_strLongProp;
		om.m_strProp = m_strProp;
		om.m_iSensorType = m_iSensorType;
		om.m_bIsScalable = m_bIsScalable;
		// Arrays are copied into new arrays, so the clone can change units, patterns or rounding
		// without affecting this object.
		if (m_strAllPossibleUnits != null) {
			om.m_strAllPossibleUnits = new String[m_strAllPossibleUnits.length];
			System.arraycopy (m_strAllPossibleUnits, 0, om.m_strAllPossibleUnits, 0, m_strAllPossibleUnits.length);
		}
		om.m_iCurrentUnitIndex = m_iCurrentUnitIndex;
		om.m_iDefaultUSIndex = m_iDefaultUSIndex;
		om.m_iDefaultSIIndex = m_iDefaultSIIndex;
		if (m_strAllValuePatterns != null) {
			om.m_strAllValuePatterns = new String[m_strAllValuePatterns.length];
			System.arraycopy (m_strAllValuePatterns, 0, om.m_strAllValuePatterns, 0, m_strAllValuePatterns.length);
		}
		if (m_dblRoundingValues != null) {
			om.m_dblRoundingValues = new double[m_dblRoundingValues.length];
			System.arraycopy (m_dblRoundingValues, 0, om.m_dblRoundingValues, 0, m_dblRoundingValues.length);
		}
		om.m_iWorkingRangeIndex = m_iWorkingRangeIndex;
		om.m_bDisplayRaw = m_bDisplayRaw;
		return om;
	}

	/** Number needed to reach full range in raw data */
	protected final double FULL_RAW = 4096;

	/** Units to be displayed: false -> SI , true -> US */
	protected static final boolean UNITS_US = false;

	/** Number needed to reach full range in raw data */
	private double m_dblFullRaw;

	/** Display name of sensor */
	protected String m_strLongProp = "";

	/** Short Name of sensor */
	protected String m_strProp = "";

	/** What kind of sensor is this */
	protected int m_iSensorType;

	/** If the sensor is scalable or not (divide by 10, 100, ect) */
	private boolean m_bIsScalable;

	/**
	 * used to store conversion coefficients between units, one set per unit to convert
	 * to
	 */
	private ArrayList m_conversionCoeffs;

	/** All possible units of measure for this sensor */
	protected String[] m_strAllPossibleUnits;

	/** Index in the list to the current units of measure */
	protected int m_iCurrentUnitIndex;

	/** Index in the list to the default units in US preferences */
	protected int m_iDefaultUSIndex;

	/** Index in the list to the default units in SI preferences */
	protected int m_iDefaultSIIndex;

	/**
	 * All possible value patterns. The same order as m_strAllPossibleUnits for
	 * consistency.
	 */
	public String[] m_strAllValuePatterns;

	/** Rounding value for each unit */
	protected double[] m_dblRoundingValues;

	/** the index of the current working range for the purpose of calibration */
	protected int m_iWorkingRangeIndex;

	/** the sensor value read directly from the sensor, no curve fitting */
	protected boolean m_bDisplayRaw;

	/**
	 * Serial number of the tag
	 */
	protected String m_strTagSerialNumber;

	/**
	 * The slot number in the tag
	 */
	protected int m_iSlotNumber;

	/**
	 * The sub sensor number
	 */
	protected int m_iSubSensor = -1;

	/**
	 * The part number of the sensor
	 */
	protected String m_strPartNumber;

	/**
	 * Sample bits of the tag
	 */
	protected byte m_byTagSampleBits;

	/**
	 * Pre-converter of the tag
	 */
	protected byte m_byTagPreConverter;

	/**
	 * Transfer function of the tag
	 */
	protected byte m_byTagXferFunction;

	/**
	 * Parameter bytes
	 */
	protected byte m_byParamBytes;

	/**
	 * Map of first parameter
	 */
	protected int m_iParam0Map;

	/**
	 * Map of second parameter
	 */
	protected int m_iParam1Map;

	/**
	 * Low Range Of The Tag
	 */
	protected double m_dblLowLimit;

	/**
	 * High Range Of The Tag
	 */
	protected double m_dblHighLimit;

	/**
	 * Final Measurement Result (raw result from compute)
	 */
	protected double m_dblFN;

	protected String m_strLocation = "";

	protected String m_strProductName;

	/** Whether this is a flexsmart sensor */
	protected boolean m_bIsFlexSmart = false;

	/** Whether the sensor supports excitation power */
	protected boolean m_bExcitationPower = false;

	protected boolean m_bNativeUnits = false;

	/** Warm up time */
	protected int m_iWarmUp = 0;

	/** Excitation ready time, -1 if not set */
	protected long m_lExcitationReadyTime = -1;

	/** Current warm up string */
	protected String m_strWarmUp;

	/** The part number of the attached sensor */
	protected String m_strSensorPartNumber;

	/** The native unit(s) of the sensor */
	protected String m_strNativeUnits;

	/** user configured low value */
	protected float m_fltUserLow = Float.NEGATIVE_INFINITY;

	/** user configured high value */
	protected float m_fltUserHigh = Float.NEGATIVE_INFINITY;

	/** native low value */
	protected float m_fltNativeLow = Float.NEGATIVE_INFINITY;

	/** native high value */
	protected float m_fltNativeHigh = Float.NEGATIVE_INFINITY;

	/** voltage low raw reading */
	protected int m_iVoltRawLow;

	/** voltage high raw reading */
	protected int m_iVoltRawHigh;

	/** current low raw reading */
	protected int m_iCurRawLow;

	/** current high raw reading */
	protected int m_iCurRawHigh;

}
