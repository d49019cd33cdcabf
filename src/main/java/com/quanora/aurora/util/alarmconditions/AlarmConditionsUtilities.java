package com.quanora.aurora.util.alarmconditions;

import com.quanora.aurora.entity.AlarmConditionTypes;
import com.quanora.aurora.entity.AlarmConditions;
import com.quanora.aurora.entity.DeviceSensors;
import com.quanora.aurora.entity.ScaledSeries;
import com.quanora.aurora.entity.UserPreferences;
import com.quanora.aurora.entity.manager.ConditionValueModifiersFacade;
import com.quanora.aurora.util.sensor.SensorUtilities;
import com.quanora.xfer.scaling.ScalingConverter;

public class AlarmConditionsUtilities {
	
	private AlarmConditionsUtilities() {
	}
	
	/**
	 * Converts an alarm condition's low, high, and clear levels from samples
	 * returned by weblinx to values that the user is expecting.
	 * 
	 * @param alarmCondition
	 * @param unitsPreference
	 * @return
	 */
	public static AlarmConditions convertConditionValue(AlarmConditions alarmCondition, UserPreferences unitsPreference) {
		ConditionValueModifiersFacade cvmf = new ConditionValueModifiersFacade();
		AlarmConditionTypes alarmConditionType = alarmCondition.getConditionTypeId();
        DeviceSensors deviceSensor = alarmCondition.getDeviceSensorId();
        // Only sensor-level condition types are converted; any other level is returned with its
        // limits exactly as given.
        if(alarmConditionType.getSensorLevel()==1) {
        	if(deviceSensor.isScalingConfigured()) { 
        		
                //Check for negative multiplier.
                if(deviceSensor.getScaledSeriesCollection().get(0).getMultiplier() != null && deviceSensor.getScaledSeriesCollection().get(0).getMultiplierAsDouble()<0) { 
                
                    // A negative multiplier reverses the direction of scaling, so an "above"
                    // threshold in user units becomes a "below" threshold in channel units; the
                    // single limit moves to the other slot to match.
                    if(alarmCondition.getConditionValueModifierId().getConditionValueModifier().equalsIgnoreCase("above")) {
                        //reverse above and below conditions and reverse the channel conditions                     
                        try{
                        // A failed lookup is rethrown: unscaling the limits without the swap
                        // would save the threshold in the wrong direction.
                        alarmCondition.setConditionValueModifierId(cvmf.findBelowConditionModifier());
                        alarmCondition.setLowLimit(alarmCondition.getHighLimit());
                        alarmCondition.setHighLimit(null); 
                        }catch (Exception e){ throw new RuntimeException(e); }
                    }
                    else if(alarmCondition.getConditionValueModifierId().getConditionValueModifier().equalsIgnoreCase("below")) {
                        //reverse above and below conditions and reverse the channel conditions
                        try{
                        alarmCondition.setConditionValueModifierId(cvmf.findAboveConditionModifier());
                        alarmCondition.setHighLimit(alarmCondition.getLowLimit());
                        alarmCondition.setLowLimit(null);
                        }catch (Exception e){ throw new RuntimeException(e); }
                   }
                }

                // The sign check above reads the first scaled series, but the conversion below
                // reads the scaling config, so both must describe the same scaling for the swap to
                // agree with the unscale.
                if(deviceSensor.getScalingConfig().getMultiplier() != null){ //SLOPE/OFF
                    //Use the unscale method from ScalingConverter object
                    ScalingConverter scalingConverter = new ScalingConverter(deviceSensor.getScalingConfig().getMultiplierAsDouble(), deviceSensor.getScalingConfig().getOffsetAsDouble());
                    //convert low, high, and clear back to the channel's form
                    if(alarmCondition.getLowLimit() != null)
                        alarmCondition.setLowLimit(scalingConverter.unscale(alarmCondition.getLowLimit()));
                    if(alarmCondition.getHighLimit() != null)
                        alarmCondition.setHighLimit(scalingConverter.unscale(alarmCondition.getHighLimit()));
                    // Each limit is unscaled only when present, so a condition with just a high
                    // limit keeps null low and clear limits.
                    if(alarmCondition.getClearLimit() != null)
                        alarmCondition.setClearLimit(scalingConverter.unscale(alarmCondition.getClearLimit()));
                }
                else { //REAL/SCALED
                    //Use the unscale method from ScalingConverter object
                    ScalingConverter scalingConverter = new ScalingConverter(deviceSensor.getScalingConfig().getRealLow(), deviceSensor.getScalingConfig().getRealHigh(), deviceSensor.getScalingConfig().getScaledLow(), deviceSensor.getScalingConfig().getScaledHigh());
                    //convert low, high, and clear back to the channel's form
                    if(alarmCondition.getLowLimit() != null)
                        alarmCondition.setLowLimit(scalingConverter.unscale(alarmCondition.getLowLimit()));
                    if(alarmCondition.getHighLimit() != null)
                        alarmCondition.setHighLimit(scalingConverter.unscale(alarmCondition.getHighLimit()));
                    if(alarmCondition.getClearLimit() != null)
                        alarmCondition.setClearLimit(scalingConverter.unscale(alarmCondition.getClearLimit()));
                }
        	}//END IF SCALING CONFIG
        	// The US conversion runs after unscaling, so it works on channel-form values; it runs
        	// whether or not scaling is configured.
        	if(unitsPreference.getPreferenceChoiceId().getPreferenceChoice().equalsIgnoreCase("us")) {
	            if(alarmCondition.getLowLimit() != null)
	                alarmCondition.setLowLimit(SensorUtilities.convertValue(alarmCondition.getDeviceSensorId(), alarmCondition.getLowLimit(), "US", "SI"));
	            if(alarmCondition.getHighLimit() != null)
	                alarmCondition.setHighLimit(SensorUtilities.convertValue(alarmCondition.getDeviceSensorId(), alarmCondition.getHighLimit(), "US", "SI"));
	            if(alarmCondition.getClearLimit() != null)
	                alarmCondition.setClearLimit(SensorUtilities.convertValue(alarmCondition.getDeviceSensorId(), alarmCondition.getClearLimit(), "US", "SI"));
	        }
        }

        return alarmCondition;
	}
	
	/**
	 * limitToConvert picks the stored limit by name, "clear" or "low" ignoring case; any other
	 * string, including a typo, selects the high limit.
	 */
	public static String conditionValueFor(AlarmConditions alarmCondition, UserPreferences unitsPreference, String limitToConvert) {
		 // Any preference choice not starting with "SI" (case-sensitive) is treated as US.
		 String unitSystem = unitsPreference.getPreferenceChoiceId().getPreferenceChoice().startsWith("SI")?"SI":"US";
	     String formattedValue = null;
	     Double value = null;
	     AlarmConditionTypes alarmConditionType = alarmCondition.getConditionTypeId();
	     DeviceSensors deviceSensor = alarmCondition.getDeviceSensorId();
	     //TODO fix this to avoid typos
	     if(limitToConvert.equalsIgnoreCase("clear"))
	    	 value = alarmCondition.getClearLimit();
	     else if(limitToConvert.equalsIgnoreCase("low"))
	    	 value = alarmCondition.getLowLimit();
	     else
	    	 value = alarmCondition.getHighLimit();
	        //actual sensor so we want to convert
	        if(alarmConditionType.getSensorLevel()==1) {
	            // The stored value is first converted from SI to the user's unit system, and only
	            // then scaled through the first scaled series; swapping these steps would scale a
	            // value in the wrong units.
	            if(deviceSensor.isScalingConfigured()) {       
	                //convert value from the stored value to One Channel weblinx value
	                Double unformattedValue = SensorUtilities.valueForWithoutFormat(deviceSensor, value, "SI", unitSystem);

	                //retrieve first when looking at one channel
	                ScaledSeries scaledSeries = deviceSensor.getScaledSeriesCollection().get(0);
	                // Scaling type 0 uses multiplier and offset; every other type uses the
	                // real/scaled range pair.
	                if(scaledSeries.getScalingType() == 0 ) { //SLOPE/OFFSET
	                    value = SensorUtilities.scaleConvertedDataPoint(deviceSensor, scaledSeries.getMultiplierAsDouble(), unformattedValue, scaledSeries.getOffsetAsDouble());
	                }
	                else {
	                    value = SensorUtilities.scaleConvertedDataPoint(deviceSensor,scaledSeries.getRealLow(), scaledSeries.getRealHigh(), scaledSeries.getScaledLow(), scaledSeries.getScaledHigh(), unformattedValue);
	                }
	                formattedValue = SensorUtilities.formatScaledDataPoint(deviceSensor, value, unitSystem);
	            }
	            else {
	                formattedValue = SensorUtilities.valueFor(deviceSensor, value, "SI", unitSystem);
	            }
	        }//end if not deployment level condition type
	        else { //use what was stored
	            // Non-sensor conditions show the stored value unchanged; an unset limit gives null.
	            formattedValue = value == null ? null : value.toString();
	        }
	        
	        return formattedValue;
	}
}
