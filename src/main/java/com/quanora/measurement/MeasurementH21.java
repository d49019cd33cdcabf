package com.quanora.measurement;

import com.quanora.xfer.XferFunctionEvaluator;
import com.quanora.xfer.xferFunction.smartSensor.FactorySmartSensor;
import com.quanora.xfer.xferFunction.smartSensor.XferDataSmartSensor;
import com.quanora.xfer.xferFunction.smartSensor.XferFunctionEvaluatorSmartSensor;

import java.text.DecimalFormat;

import org.apache.log4j.Logger;

/**
 * Generic conversion that hands the sensor's configuration fields to a smart sensor transfer
 * function evaluator.
 */
public class MeasurementH21 extends Measurement {

	private Logger logWriter = Logger.getLogger(MeasurementH21.class);

	// Extra constants
	public final boolean NATIVE_UNIT_VOLTAGE = false;
	public final boolean NATIVE_UNIT_CURRENT = true;

	FactorySmartSensor instance = new FactorySmartSensor();
	/**
	 * Each instance holds its own evaluator, and every Xfer call resets its parameters first, so
	 * calls on one instance must not run concurrently.
	 */
	XferFunctionEvaluator evaluator = instance.getXferFunctionEvaluator();

	// Constructor
	public MeasurementH21() {
		m_strAllValuePatterns = null;
	}

	// Copies the sensor configuration fields onto the clone.
	@Override
	public Object clone() {
		// Fields are assigned by reference, so any arrays among them are shared between original
		// and clone.
		MeasurementH21 om = (MeasurementH21)super.clone();

		om.m_strTagSerialNumber  = this.m_strTagSerialNumber;
		om.m_iSlotNumber 		 = this.m_iSlotNumber;
		om.m_iSubSensor 		 = this.m_iSubSensor;
		om.m_strPartNumber 		 = this.m_strPartNumber;
		om.m_byTagSampleBits 	 = this.m_byTagSampleBits;
		om.m_byTagPreConverter 	 = this.m_byTagPreConverter;
		om.m_byTagXferFunction  = this.m_byTagXferFunction;
		om.m_byParamBytes 		 = this.m_byParamBytes;
		om.m_iParam0Map 		 = this.m_iParam0Map;
		om.m_iParam1Map 		 = this.m_iParam1Map;
		om.m_dblLowLimit 		 = this.m_dblLowLimit;
		om.m_dblHighLimit 		 = this.m_dblHighLimit;
		om.m_dblFN 				 = this.m_dblFN;
		om.m_strLocation 		 = this.m_strLocation;
		om.m_bExcitationPower    = this.m_bExcitationPower;
		om.m_bNativeUnits 		 = this.m_bNativeUnits;
		om.m_iWarmUp 			 = this.m_iWarmUp;
		om.m_lExcitationReadyTime 	    = this.m_lExcitationReadyTime;
		om.m_strWarmUp			 = this.m_strWarmUp;
		om.m_strSensorPartNumber = this.m_strSensorPartNumber;
		om.m_strNativeUnits 	 = this.m_strNativeUnits;
		// Native Units Pairs
		om.m_fltUserLow 	     = this.m_fltUserLow;
		om.m_fltUserHigh 	     = this.m_fltUserHigh;
		om.m_fltNativeLow 	     = this.m_fltNativeLow;
		om.m_fltNativeHigh 	     = this.m_fltNativeHigh;
		// Volts
		om.m_iVoltRawLow 					= this.m_iVoltRawLow;
		om.m_iVoltRawHigh 	     			= this.m_iVoltRawHigh;
		// Milli Amps
		om.m_iCurRawLow 		 			= this.m_iCurRawLow;
		om.m_iCurRawHigh 	     			= this.m_iCurRawHigh;

		return om;
	}

	private XferDataSmartSensor setUpDataObject(boolean unrounded) {
		return new XferDataSmartSensor.Builder()
		.sampleBits(m_byTagSampleBits)
		.param0Map(m_iParam0Map)
		.param1Map(m_iParam1Map)
		.preConverter(m_byTagPreConverter)
		.postConvert(m_byTagXferFunction)
		.nativeUnits(m_bNativeUnits)
		.curRawHigh(m_iCurRawHigh)
		.curRawLow(m_iCurRawLow)
		.voltRawHigh(m_iVoltRawHigh)
		.voltRawLow(m_iVoltRawLow)
		.paramBytes(m_byParamBytes)
		.roundingValue(unrounded ? 0.0 : getNumDecPlaces())
		.build();
	}

	@Override
	public double Xfer(int[] raw){
		double answer = 0;
		evaluator.setParameters(setUpDataObject(false));
		try {
			answer = evaluator.xfer(raw);
		}
		catch(Exception ex){
			logWriter.error("Exception: " + ex.getMessage());
		}
		return answer;
	}

	/**
	 * Retrieve the unrounded result
	 * @param raw the values returned from the tag
	 * @return value without any rounding or numDecPlaces processing applied
	 */
	public double XferUnrounded(int[] raw) {
		double answer = 0;
		evaluator.setParameters(setUpDataObject(true));
		try {
			// The cast assumes the factory returns the smart sensor evaluator; any other type
			// throws ClassCastException, which is caught and gives 0.
			answer = ((XferFunctionEvaluatorSmartSensor) evaluator).xferUnrounded(raw);
		}
		catch(Exception ex){
			logWriter.error("Exception: " + ex.getMessage());
		}
		return answer;
	}

	@Override
	public double[] getSensorFullRange(){
		double[] myDoubles = new double[2];
		myDoubles[0] = this.m_dblLowLimit;
		myDoubles[1] = this.m_dblHighLimit;
		return myDoubles;
	}

	public double[] getSensorWorkingRange(){
		double[] myDoubles = new double[2];
		myDoubles[0] = convertFrom(m_dblLowLimit, 0);
		myDoubles[1] = convertFrom(m_dblHighLimit, 0);
		return myDoubles;
	}

	public void calculateRoundingPatterns() {
		int[] raw = new int[1];
		// Get the step just below the middle of the range
		int middleOfRange = (int) Math.pow(2,this.m_byTagSampleBits)/2;
		raw[0] = middleOfRange-1;
		final double i = this.XferUnrounded(raw);
		// Get three mid range steps and compare deltas
		raw[0] = middleOfRange;
		double j = this.XferUnrounded(raw);
		raw[0] = middleOfRange+1;
		double k = this.XferUnrounded(raw);
		double delta1 = j-i;
		double delta2 = k-j;
		// Averages the two step sizes, so the rounding follows the sensor's resolution near the
		// middle of its range.
		double average = (delta1 + delta2)/2;
		// Get numDecPlaces from average using string conversion
		DecimalFormat decFormat = new DecimalFormat("#.##########");
		String delta = decFormat.format(average);
		int numDecPlaces = 0;

		// Calculate NumDecPlaces
		if(Math.abs(average) < 1){
			// Find the NumDecPlaces for values < 1
			int nextIndex = delta.indexOf(decFormat.getDecimalFormatSymbols().getDecimalSeparator()) + 1;
			while (nextIndex < delta.length()) {
				if (delta.charAt(nextIndex) != '0'){
					// Counts up to the first non-zero digit plus one extra, so 0.0123 gives 3
					// decimal places.
					numDecPlaces = nextIndex-delta.indexOf(decFormat.getDecimalFormatSymbols().getDecimalSeparator()) + 1;
					break;
				}
				nextIndex++;
			}
		}else{
			// Find the NumDecPlaces for values >= 1
			int nextIndex = delta.indexOf(decFormat.getDecimalFormatSymbols().getDecimalSeparator()) - 1;
			// Delta has no decimal separator
			if(nextIndex == -2){
				nextIndex = delta.length()-1;
			}
			while(nextIndex > -1) {
				if(delta.charAt(nextIndex) != '0'){
					// Gives a negative count for digits left of the point, which for a whole-number
					// step stands past its last digit: a step of 200 gives -2, so rounding is to hundreds.
					int separatorIndex = delta.indexOf(decFormat.getDecimalFormatSymbols().getDecimalSeparator()) == -1 ? delta.length() : delta.indexOf(decFormat.getDecimalFormatSymbols().getDecimalSeparator());
					numDecPlaces = (separatorIndex - nextIndex - 1) * -1;
					// A non-zero units digit still gets one decimal place
					if(numDecPlaces == 0){
						numDecPlaces = 1;
					}
					break;
				}
				nextIndex--;
			}
		}
		//
		// Calculate String formatting
		//
		String strPosFormat;
		String strNegFormat;
		// A negative count still uses the integer pattern; only the rounding value below reflects
		// it.
		if (numDecPlaces <= 0){
			strPosFormat = "#,##0";
			strNegFormat = "-#,##0";
		}else{
			strPosFormat = "#,##0.";
			strNegFormat = "-#,##0.";
			for (int i1 = 0; i1 < numDecPlaces; ++i1){
				strPosFormat += "0";
				strNegFormat += "0";
			}
		}
	    // Calculate Rounding Value
		double roundingValue = 1;
		// Turns the count into a step: 3 gives 0.001 and -2 gives 100.
		while(numDecPlaces != 0){
			if(numDecPlaces > 0){
				roundingValue = roundingValue / 10;
				--numDecPlaces;
			}else{
				roundingValue = roundingValue * 10;
				++numDecPlaces;
			}
		}
		// Put it all together
		strPosFormat += ";" + strNegFormat;
		m_strAllValuePatterns = new String[1];
	    m_strAllValuePatterns[0] = strPosFormat;
	    m_dblRoundingValues = new double[1];
	    m_dblRoundingValues[0] = roundingValue;
	}
}
