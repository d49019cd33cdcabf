/*
 * Static helpers that turn a part number, product code or property string into a serial-number
 * string, a measurement object or a Channel type code. Each lookup is an if/else chain in which
 * the first matching test wins, so the order of the tests decides where overlapping prefixes go.
 * Part-number tests are case-sensitive. getChanType matches property text case-insensitively by
 * substring, while getOMeasurementType compares it exactly. getChanType reads the property at its
 * third test, so a null property fails for every part except S-CVIA and S-TRMS.
 */
package com.quanora.measurement;

import com.quanora.aurora.entity.Sensors;
import com.quanora.channel.Channel;

public class MeasurementUtilities {

	/**
	 * formatFullSN - Combine Sensor and SubSensor into one string.
	 * @param sensorSN
	 * @param subSN
	 * @return if both sensor and subsensor passed in, as in 123-1, else just sensor sn
	 */
	public static String formatFullSN(String sensorSN, int subSN){
		
		// -1 marks "no subsensor". For example, (" 123 ", 1) gives "123-1" and (" 123 ", -1) gives
		// "123", and a null serial with -1 returns null.
		String fullSN = null;
		if (sensorSN != null){
			fullSN = sensorSN.trim();
		}
		if (subSN !=-1){  // subsensor
			fullSN += "-" + Integer.toString(subSN).trim();
		}
		return fullSN;
	}
	
	private static Measurement getOMClassName(Sensors sensor){
		String measurementType = sensor.getMeasurementType();
		String productCode = sensor.getProductId().getProductCode();
    	if(measurementType.equals("Dew Point")){
    		return new DewPoint_HWS();
    	}
    	else if(measurementType.equals("RH")){
    		return new RH_HWS();
    	}
    	else if(measurementType.equals("Gust Speed")){
    		if(productCode.equals("S-WCA") || productCode.equals("S-WCC")){
    			return new WindWCA_HWS();
    		}else if(productCode.equals("S-WSA")){
    			return new WindWSA_HWS();
    		}else if(productCode.equals("S-WSB")){
    			return new WindWSB_HWS();
    		}else {
    			throw new RuntimeException("Unknown product code for gust speed: "+productCode);
    		}
    	}
    	else if(measurementType.equals("Pressure")){
    		return new Pressure_HWS();
    	}
    	else if(measurementType.equals("Rain")){
    		return new Rain_HWS();
    	}
    	else if(measurementType.equals("Solar Radiation")){
    		return new SolarRad_HWS();
    	}
    	else if(measurementType.equals("Temperature")){
    		if(productCode.equals("S-THA") || productCode.equals("S-THB") || productCode.equals("S-TMB")){
    			return new Temp12bit_HWS();
    		} else if(productCode.equals("S-TMA")){
    			return new Temp8bit_HWS();
    		} else {
    			throw new RuntimeException("Unknown product code for temperature: "+productCode);
    		}
    	}
    	else if(measurementType.equals("Water Content")){
    		return new WaterContent2_HWS();
    	}
    	else if(measurementType.equals("Differential Pressure")){
    		return new PressureDifferentialPhx();
    	}
    	else if(measurementType.equals("Wind Speed")){
    		if(productCode.equals("S-WCA") || productCode.equals("S-WCC")){
    			return new WindWCA_HWS();
    		}else if(productCode.equals("S-WSA")){
    			return new WindWSA_HWS();
    		}else if(productCode.equals("S-WSB")){
    			return new WindWSB_HWS();
    		}else {
    			throw new RuntimeException("Unknown product code for wind speed: "+productCode);
    		}
    	}
    	else if(productCode.equals("U30 BATTERY")){
    		return new Voltage_PipeBattery();
		}
    	else
    		return new MeasurementH21();
    }
	
	/**
	 * getOMeasurementType
	 * @param strPartNumber - firm part number
	 * @param strProp - daq property value
	 * @return the measurement object for the part number and property
	 */
	public static MeasurementH21 getOMeasurementType(String strPartNumber, String strProp) {
		// Returns RH_HWS only for S-THA, S-TMA or S-THB parts whose property is exactly "RH", so
		// "Temperature" on the same part gets the generic MeasurementH21. Any S-RGA to S-RGD part
		// gets Rain_HWS whatever the property, and S-SMD gets WaterContent2_HWS. The property is
		// read only after the part prefix matches, so other parts ignore it.
		MeasurementH21 myInstrumentData;
		// S-TMB is absent from both RH tests, so an S-TMB part with property RH gets
		// MeasurementH21.
		if ((strPartNumber.startsWith("S-THA") || strPartNumber.startsWith("S-TMA")) && strProp.equals("RH"))
		{
			myInstrumentData =  new RH_HWS();
		}
		else if ((strPartNumber.startsWith("S-RGA")) || (strPartNumber.startsWith("S-RGB")) || 
			(strPartNumber.startsWith("S-RGC")) || (strPartNumber.startsWith("S-RGD")))
		{		  
			myInstrumentData =  new Rain_HWS();
		}
		else if (strPartNumber.startsWith("S-THB") && strProp.equals("RH"))
		{
			myInstrumentData =  new RH_HWS();
		}
		else if(strPartNumber.startsWith("S-SMD"))
        {
            myInstrumentData = new WaterContent2_HWS();
        }
		else
			myInstrumentData =  new MeasurementH21();
		
		return myInstrumentData;
		
	}
	
	// Returns the numeric channel type code for a part number and property.
	public static int getChanType(String strPartNumber, String strProp) {

		// Order matters: the S-CVIA and S-TRMS checks run before the DEW test, so these parts
		// return the external type even for dew properties.
		if (strPartNumber.startsWith("S-CVIA"))
			return Channel.CHAN_TYPE_EXTERNAL;
		else if (strPartNumber.startsWith("S-TRMS"))
			return Channel.CHAN_TYPE_EXTERNAL;
		else if (strProp.toUpperCase().indexOf("DEW") > -1)
			return Channel.CHAN_TYPE_DEWPOINT;
		else if (strPartNumber.startsWith("S-TMB") || strPartNumber.startsWith("S-THA")
			|| strPartNumber.startsWith("S-THB") || strPartNumber.startsWith("S-TMA") ||  
			strPartNumber.startsWith("MX-TEMP") || strPartNumber.startsWith("MX-RH") ||
			strPartNumber.startsWith("MX-WT") )
		{
			// TEMP is checked before RH, so "RH Temperature" gives the temperature type, and an
			// empty property gives the external type. Dew properties never reach this block,
			// having been taken by the DEW test above.
			if (strProp.toUpperCase().indexOf("TEMP") > -1)
				return Channel.CHAN_TYPE_TEMPERATURE;
			else if (strProp.toUpperCase().indexOf("RH") > -1)
				return Channel.CHAN_TYPE_RH;
			else
				return Channel.CHAN_TYPE_EXTERNAL;
		}
		else if (strPartNumber.startsWith("S-WSA") || strPartNumber.startsWith("S-WC"))
		{
			// Any property containing DIRECT, such as "Wind Direction", gives wind direction.
			// Every other property, including "Gust Speed" or an empty string, gives wind speed.
			// The S-WC prefix covers every code from S-WCA to S-WCF.
			if (strProp.toUpperCase().indexOf("DIRECT") > -1)
				return Channel.CHAN_TYPE_WIND_DIRECTION;
			else
				return Channel.CHAN_TYPE_WIND_SPEED;

		}
		else if (strPartNumber.startsWith("S-WSB"))
		{
			// Same DIRECT split as above. S-WSB parts need this branch because the list above
			// names S-WSA, not the shorter S-WS.
			if (strProp.toUpperCase().indexOf("DIRECT") > -1)
				return Channel.CHAN_TYPE_WIND_DIRECTION;
			else
				return Channel.CHAN_TYPE_WIND_SPEED;
		}
		else if (strPartNumber.startsWith("S-WD"))
			return Channel.CHAN_TYPE_WIND_DIRECTION;
		else if (strPartNumber.startsWith("S-RG"))
			return Channel.CHAN_TYPE_RAIN;
		else if (strPartNumber.startsWith("S-BPA") || strPartNumber.startsWith("S-BPB") ||
				strPartNumber.startsWith("T-VER-PXU") || strPartNumber.startsWith("T-ASH") ||
				strPartNumber.startsWith("MX-AP") )
			return Channel.CHAN_TYPE_PRESSURE;
		else if (strPartNumber.startsWith("MX-DP"))
		{
			// A property containing both PRESS and LEVEL returns the pressure type, because the
			// pressure test runs first.
			if (strProp.toUpperCase().indexOf("PRESS") > -1) {
				return Channel.CHAN_TYPE_PRESSURE;
			}
			else if ( strProp.toUpperCase().indexOf("LEVEL") > -1 )  {
				// Reached only when PRESS is absent; for example, "Water Level" gives the depth
				// type.
				return Channel.CHAN_TYPE_DEPTH;
			}
			else {
				// Any other property on an MX-DP part, such as "Temperature", gives the external
				// type. The same type is returned for a part number that matches none of the
				// prefixes in the whole chain, including an empty one.
				return Channel.CHAN_TYPE_EXTERNAL;
			}
		}
		else if (strPartNumber.startsWith("S-SM"))
			return Channel.CHAN_TYPE_SOIL_MOISTURE;
		else if (strPartNumber.startsWith("S-LIB"))
			return Channel.CHAN_TYPE_SOLAR_RADIATION;
		else if (strPartNumber.startsWith("S-LWA"))
			return Channel.CHAN_TYPE_LEAF_WETNESS;
		else if (strPartNumber.startsWith("S-LIA"))
			return Channel.CHAN_TYPE_PAR;
		else if (strPartNumber.startsWith("S-CIA"))
			return Channel.CHAN_TYPE_RAW_CURRENT;
		else if (strPartNumber.startsWith("T-VER-H970"))
			return Channel.CHAN_TYPE_CURRENT;
		else if (strPartNumber.startsWith("T-VER-8044"))
			return Channel.CHAN_TYPE_POWER; 
		else if (strPartNumber.startsWith("S-VIA"))
			return Channel.CHAN_TYPE_RAW_VOLTAGE;
		else if (strPartNumber.startsWith("RAW-V"))
			return Channel.CHAN_TYPE_RAW_VOLTAGE;
		else if (strPartNumber.startsWith("RAW-C"))
			return Channel.CHAN_TYPE_RAW_CURRENT;
		else if (strPartNumber.startsWith("TEL-7001" ) ||
				 strPartNumber.startsWith("MX-CO2" ) )
			return Channel.CHAN_TYPE_CO2;
		else if  (strPartNumber.startsWith("T-CDI"))
			return Channel.CHAN_TYPE_COMPRESSED_AIR_FLOW;
		else if  (strPartNumber.startsWith("T-DCI"))		
			return Channel.CHAN_TYPE_AIR_VELOCITY;	
		else if  (strPartNumber.startsWith("T-ION"))		
			return Channel.CHAN_TYPE_VOLATILE_COMPOUND;
		else if ((strPartNumber.startsWith("S-UCA")) || (strPartNumber.startsWith("S-UCB"))
				|| (strPartNumber.startsWith("S-UCC")) ||  (strPartNumber.startsWith("S-UCD")))
			return Channel.CHAN_TYPE_COUNTS;
		else if  (strPartNumber.startsWith("U30 BATTERY"))
			return Channel.CHAN_TYPE_BATTERY;
		else
			return Channel.CHAN_TYPE_EXTERNAL;
	}
	
}
