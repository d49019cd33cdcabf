/*
 * Chooses the Measurement subclass that converts a sensor's readings from two strings, a
 * measurement type and a product code. createForSensor reads them from an aurora Sensors entity
 * and createForDWSensor from a dw Sensor. For a scaled sensor each returns a plain MeasurementH21;
 * otherwise each hands both strings to getMeasurement, which tests the type first and then, inside
 * some types, the product code. Any exception in either entry point is logged and rethrown wrapped
 * in a RuntimeException.
 */
package com.quanora.measurement;

import com.quanora.aurora.entity.FlexsmartSensors;
import com.quanora.aurora.entity.Sensors;
import com.quanora.dw.entity.Sensor;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class MeasurementFactory {

	private static Logger log = Logger.getLogger(MeasurementFactory.class);
	
	/**
	 * The flexsmart fallback runs only when the sensor's own type is null, so a non-null type on
	 * the sensor always wins.
	 */
	public static Measurement createForSensor(Sensors sensor, boolean isScaled) {
		try {
			Measurement measurement = null;
			String measurementType = sensor.getMeasurementType();
			if(measurementType == null && sensor.isFlexsmart()){
				// The collection is copied into a list so it can be indexed, and the last element
				// in its iteration order supplies the type. An empty collection makes get(-1)
				// throw, which the catch below turns into a RuntimeException.
				List<FlexsmartSensors> flexsmartSensors = new ArrayList<>(sensor.getFlexsmartSensorsCollection());
				FlexsmartSensors flexsmartSensor = flexsmartSensors.get(flexsmartSensors.size()-1);
				measurementType = flexsmartSensor.getMeasurementType();
			}
			// Read before the scaled check, so a sensor with no product entity fails here with a
			// NullPointerException even when it is scaled and the code is never used.
			String productCode = sensor.getProductId().getProductCode();
			// A null measurement type makes getMeasurement throw on equals, which is caught and
			// rethrown as a RuntimeException. A scaled sensor does not look its type up.
			if(!isScaled)
				measurement = getMeasurement(productCode, measurementType);
			if(isScaled){
				// Scaled values ignore measurement type, just scale it and show as linear
				measurement = new MeasurementH21();
			}
			return measurement;
		}catch (Exception e) {
    		// This also catches the RuntimeException getMeasurement throws for an unknown
    		// gust-speed product code, so the caller sees that message nested as "Error creating
    		// Measurement: Unknown product code for gust speed: ...".
    		log.error("Error creating Measurement: " + e.getMessage(), e);
    		throw new RuntimeException("Error creating Measurement: " + e.getMessage(),e);
    	}
	}

	public static Measurement createForDWSensor(Sensor sensor) {
		// Read before the try, so a null sensor throws its NullPointerException directly, without
		// the log entry and wrapping below.
		boolean isScaled = sensor.isScaled();
		try {
			Measurement measurement = null;
			String measurementType = sensor.getDefaultUnit().getMeasurementType().getMeasurementTypeName();

			String productCode = sensor.getProduct().getProductCode();
			if(!isScaled)
				measurement = getMeasurement(productCode, measurementType);
			if(isScaled){
				// Scaled values ignore measurement type, just scale it and show as linear
				measurement = new MeasurementH21();
			}
			return measurement;
		}catch (Exception e) {
    		log.error("Error creating Measurement: " + e.getMessage(), e);
    		throw new RuntimeException("Error creating Measurement: " + e.getMessage(),e);
    	}
	}
	
	/**
	 * Type names are compared case-sensitively with equals, so "rh" falls to the default. A null
	 * type throws at the first comparison, while a null product code throws only in a branch that
	 * inspects it; "Pressure" with no code still succeeds.
	 */
	private static Measurement getMeasurement(String productCode, String measurementType) {
    	Measurement measurement = null;
		if(measurementType.equals("Dew Point")){
    		if(productCode.startsWith("MX-TEMP")){
    			measurement = new DewPoint_GEChipCap2();
    		}else {
    			measurement = new DewPoint_HWS();
    		}
    	}
    	else if(measurementType.equals("RH")){
    		if(productCode.startsWith("MX-RH")){
    			measurement = new RH_GEChipCap2();
    		}else {
    			measurement = new RH_HWS();
    		}
    	}
    	else if(measurementType.equals("Gust Speed")){
    		// Order matters: the shorter S-WS prefix also matches S-WSB codes, so S-WSB is tested
    		// first. S-WSA, and any other code starting S-WS, then lands in WindWSA_HWS at the
    		// S-WS test.
    		if(productCode.startsWith("S-WSB")){
    			measurement = new WindWSB_HWS();
    		}else if(productCode.startsWith("S-WCA")){
    			measurement = new WindWCA_HWS();
    		}else if(productCode.startsWith("S-WCB")){
    			measurement = new WindWCB_HWS();
    		}else if(productCode.startsWith("S-WCC")){
    			measurement = new WindWCC_HWS();
    		}else if(productCode.startsWith("S-WCD")){
    			measurement = new WindWCD_HWS();
    		}else if(productCode.startsWith("S-WCE")){
    			measurement = new WindWCE_HWS();
    		}else if(productCode.startsWith("S-WCF")){
    			measurement = new WindWCF_HWS();
    		}else if(productCode.startsWith("S-WS")){
    			measurement = new WindWSA_HWS();
    		}else {
    			// Unlike the Wind Speed branch, which defaults to MeasurementH21, an unrecognised
    			// gust-speed product code is an error here.
    			throw new RuntimeException("Unknown product code for gust speed: "+productCode);
    		}
    	}
    	else if(measurementType.equals("Pressure")){
    		measurement = new Pressure_HWS();
    	}
    	else if(measurementType.equals("Differential Pressure")){
    		measurement = new PressureDifferentialPhx();
    	}
    	else if(measurementType.equals("Diff Pressure")){
    		measurement = new DiffPressure_Float();
    	}
    	else if(measurementType.equals("Absolute Pressure")){
    		measurement = new AbsPressure_DRWL();
    	}
    	else if(measurementType.equals("Barometric Pressure")){
    		measurement = new BaroPressure_DRWL();
    	}
    	else if(measurementType.equals("Water Level")){
    		measurement = new Depth_DRWL();
    	}
    	else if(measurementType.equals("Compressed Air Flow")){
    		measurement = new MeasurementH21();
    	}
    	else if(measurementType.equals("Air Velocity")){
    		measurement = new AirVelocity();
    	}
    	else if(measurementType.equals("Volatile Organic Compound")){
    		measurement = new VolOrgCompounds();
    	}
    	else if(measurementType.equals("CO2")){
    		if(productCode.equals("MX-CO2")){
    			measurement = new CarbonDioxide_MX();
    		} else {
    			measurement = new CarbonDioxide();
    		}
    	}
    	else if(measurementType.equals("Rain")){
    		measurement = new Rain_HWS();
    	}
    	else if(measurementType.equals("Solar Radiation")){
    		measurement = new SolarRad_HWS();
    	}
    	else if(measurementType.equals("Temperature")){
    		// Temperature matches product codes exactly, not by prefix. MX-TEMP-01 therefore falls
    		// through to MeasurementH21 here, even though the Dew Point branch's prefix test would
    		// take it as MX-TEMP.
    		if(productCode.equals("S-THB") || productCode.equals("S-TMB")){
    			measurement = new Temp12bit_HWS();
    		} else if(productCode.equals("S-TMA") || productCode.equals("S-THA")){
    			measurement = new Temp8bit_HWS();
    		} else if(productCode.equals("MX-TEMP")){
    			measurement = new Temp_Thermistor();
    		}else if(productCode.equals("MX-WT")){
    			measurement = new Temp_Thermistor_DRWL();
    		} else {
    			measurement = new MeasurementH21();
    		}
    	}
    	else if(measurementType.equals("Power")){
    		if(productCode.startsWith("T-VER-8044-100")){
    			measurement = new PowerkW();
    		} else {
    			measurement = new MeasurementH21();
    		}
    	}
    	else if(measurementType.equals("Current")){
    		if(productCode.startsWith("RAW-C-20")){
    			measurement = new CurrentMilliAmps();
    		} else {
    			measurement = new MeasurementH21();
    		}
    	}
    	else if(measurementType.equals("DC Current")){
    		if(productCode.startsWith("T-VER-H970")){
    			measurement = new CurrentAmpsDC();
    		} else {
    			measurement = new MeasurementH21();
    		}
    	}
    	else if(measurementType.equals("Voltage")){
    		measurement = new Voltage();
    	}
    	else if(measurementType.equals("Gauge Pressure")){
    		measurement = new MeasurementH21();
    	}
    	else if(measurementType.equals("Water Content")){
    		measurement = new WaterContent2_HWS();
    	}
    	else if(measurementType.equals("Wind Speed")){
    		if(productCode.startsWith("S-WSB")){
    			measurement = new WindWSB_HWS();
    		}else if(productCode.startsWith("S-WCA")){
    			measurement = new WindWCA_HWS();
    		}else if(productCode.startsWith("S-WCB")){
    			measurement = new WindWCB_HWS();
    		}else if(productCode.startsWith("S-WCC")){
    			measurement = new WindWCC_HWS();
    		}else if(productCode.startsWith("S-WCD")){
    			measurement = new WindWCD_HWS();
    		}else if(productCode.startsWith("S-WCE")){
    			measurement = new WindWCE_HWS();
    		}else if(productCode.startsWith("S-WCF")){
    			measurement = new WindWCF_HWS();
    		}else if(productCode.startsWith("S-WS")){
    			measurement = new WindWSA_HWS();
    		}else {
    			measurement = new MeasurementH21();
    		}
    	}
    	else if(productCode.equals("U30 BATTERY")){
    		measurement = new Voltage_PipeBattery();
    	}
    	else
    		measurement = new MeasurementH21();
		return measurement;
	}
}
