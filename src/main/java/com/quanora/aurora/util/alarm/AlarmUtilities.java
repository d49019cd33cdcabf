/*
 * Turns the flags on alarms (active, written to device, tripped) into icon file names, status
 * codes and tooltip text, both for a single alarm and rolled up across a deployment. It also
 * builds a short text summary of a sensor-threshold condition, swapping "above" and "below" when
 * the active scaling multiplier is negative. When a deployment is launched, updateAlarms clears
 * missed-connection alarms, untrips every alarm and deactivates sensor alarms whose sensor or
 * channel no longer matches. It then saves the deployment, calls removeAlarmsToBeDeleted and
 * reloads it, carrying the ETL data across. The trip and clear log methods use
 * constructAlarmLogValues, which returns a two-element list (tripped value as text, reason text),
 * to attach an alarm log with one log condition to the deployment.
 */
package com.quanora.aurora.util.alarm;

import com.quanora.aurora.entity.AlarmActions;
import com.quanora.aurora.entity.AlarmConditionTypes;
import com.quanora.aurora.entity.AlarmConditions;
import com.quanora.aurora.entity.AlarmLogConditions;
import com.quanora.aurora.entity.AlarmLogs;
import com.quanora.aurora.entity.Alarms;
import com.quanora.aurora.entity.ConditionValueModifiers;
import com.quanora.aurora.entity.Deployments;
import com.quanora.aurora.entity.DeviceSensors;
import com.quanora.aurora.entity.Devices;
import com.quanora.aurora.entity.ObservationsEtl;
import com.quanora.aurora.entity.OnsetEntityEnums;
import com.quanora.aurora.entity.OnsetEntityEnums.AlarmConditionType;
import com.quanora.aurora.entity.ScaledSeries;
import com.quanora.aurora.entity.UserPreferences;
import com.quanora.aurora.entity.manager.AlarmsFacade;
import com.quanora.aurora.entity.manager.ConditionValueModifiersFacade;
import com.quanora.aurora.entity.manager.DeploymentsFacade;
import com.quanora.aurora.util.alarmconditions.AlarmConditionsUtilities;
import com.quanora.aurora.util.event.EventUtilities;
import com.quanora.aurora.util.sensor.SensorUtilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class AlarmUtilities {

    /**
     * Icon file names returned by the image methods below; callers get these names, not paths.
     */
    public static final String ALARMSDISABLED = "alarms-disabled.png";
    public static final String ALARMSTRIPPEDABOVE = "alarms-tripped-above.png";
    public static final String ALARMSTRIPPEDBELOW = "alarms-tripped-below.png";
    public static final String ALARMSTRIPPEDRANGE = "alarms-tripped-range.png";
    public static final String ALARMSTRIPPED = "alarms-tripped.png";
    public static final String ALARMSPENDING = "alarms-pending.png";
    public static final String ALARMSACTIVE = "alarms-active.png";

    /**
     * Holds only static members, so the constructor is private.
     */
    private AlarmUtilities() {
        // Do not instantiate.
    }

    /**
     * Precedence is inactive, then pending, then tripped, then active, so an inactive alarm that
     * is also tripped still shows the disabled icon.
     */
    public static String determineAlarmImageSensor (Alarms alarm) {
        String image = null;
        boolean isTripped = alarm.isTripped();
        boolean isActive = alarm.isActive();
        // The flag is isWrittenToDevice, so true means nothing is pending; the pending state is
        // chosen when this is false.
        boolean pendingChange = alarm.isWrittenToDevice();

        if (isActive == false) {
            image = ALARMSDISABLED;
        } else if (pendingChange == false) {
            image = ALARMSPENDING;
        } else {
            if (isTripped) {
                image = ALARMSTRIPPED;
            } else {
                image = ALARMSACTIVE;
            }
        }
        return image;
    }
    
    /**
     * Uses the same precedence as determineAlarmImageSensor and the same code scale as
     * determineAlarmStatusDeployment: 4 inactive, 2 pending, 1 tripped, 3 active. A single alarm
     * never yields 5.
     */
    public static Integer determineAlarmStatusSensor( Alarms alarm) {
        boolean isTripped = alarm.isTripped();
        boolean isActive = alarm.isActive();
        boolean pendingChange = alarm.isWrittenToDevice();
        Integer status;

        if (isActive == false) {
            status = 4;
        } else if (pendingChange == false) {
            status = 2;
        } else {
            if (isTripped) {
                status = 1;
            } else {
                status = 3;
            }
        }
        return status;
    }
    
    /**
     * Keep this precedence in step with determineAlarmImageSensor and determineAlarmStatusSensor
     * so the icon, code and tooltip agree.
     */
    public static String determineAlarmTooltipSensor( Alarms alarm) {
        boolean isTripped = alarm.isTripped();
        boolean isActive = alarm.isActive();
        boolean pendingChange = alarm.isWrittenToDevice();
        StringBuilder tip;

        if (isActive == false) {
            tip = new StringBuilder("Alarm is inactive");
        } else if (pendingChange == false) {
            tip = new StringBuilder("Alarm has change(s) pending");
        } else {
            if (isTripped) {
                tip = new StringBuilder("Alarm is tripped");
            } else {
                tip = new StringBuilder("Alarm is active");
            }
        }
        return tip.toString();
    }

     /**
      * Unlike the sensor variant, pending is checked before inactive, so an inactive alarm with an
      * unwritten change shows the pending icon here but the disabled icon in
      * determineAlarmImageSensor.
      */
     public static String determineAlarmImageSystem (Alarms alarm) {
        String image = null;
        boolean isTripped = alarm.isTripped();
        boolean isActive = alarm.isActive();
        boolean pendingChange = alarm.isWrittenToDevice();

        if (pendingChange == false) {
            image = ALARMSPENDING;
        } else if (isActive == false) {
            image = ALARMSDISABLED;
        } else {
            if (isTripped) {
                image = ALARMSTRIPPED;
            } else {
                image = ALARMSACTIVE;
            }
        }
        return image;
    }

    /**
     * Same order as determineAlarmImageSystem: a pending change wins over the inactive state.
     */
    public static String determineAlarmTooltipSystem (Alarms alarm) {
        boolean isTripped = alarm.isTripped();
        boolean isActive = alarm.isActive();
        boolean pendingChange = alarm.isWrittenToDevice();
        StringBuilder tip;

        if (pendingChange == false) {
            tip = new StringBuilder("Alarm has change(s) pending");
        } else if (isActive == false) {
            tip = new StringBuilder("Alarm is inactive");
        } else {
            if (isTripped) {
                tip = new StringBuilder("Alarm is tripped");
            } else {
                tip = new StringBuilder("Alarm is active");
            }
        }
        return tip.toString();
    }
    
    /*
     * Order of precedence of alarm status.  Highest set takes precedence.
     * 5 - No Alarms
     * 4 - Inactive (disabled)
     * 3 - Active
     * 2 - Pending  (there is change pending on at least one alarm)
     * 1 - Tripped  (there is at least one alarm tripped)
     */
    public static Integer determineAlarmStatusDeployment(Deployments deployment) {

        // Works on a copy of the deployment's full alarm collection, inactive alarms included; the
        // active-only collection is not used here.
        List<Alarms> alarms = new ArrayList<>( deployment.getAlarmsCollection() );
        // 5 survives only when the deployment has no alarms; any non-empty list starts from 4
        // below.
        Integer alarmStatus = 5;
        boolean trippedAlarms = false;
        boolean pendingAlarms = false;
        boolean activeAlarms = false;
        boolean hasAlarms = false;

        if (alarms != null && alarms.size() > 0) {
            hasAlarms = true;
            for( Alarms alarm : alarms) {
                // Only active alarms set flags. Active, written and tripped counts as tripped;
                // active and unwritten counts as pending whether or not it is tripped; active and
                // written but not tripped counts as merely active. Inactive alarms match no
                // branch.
                if ((alarm.getIsActive() == 1)
                        && (alarm.getIsTripped() == 1)
                        && (alarm.getWrittenToDevice() == 1)) {
                	activeAlarms = true;
                	trippedAlarms = true;
                } else if ((alarm.getIsActive() == 1)
                        && (alarm.getWrittenToDevice() == 0)) {
                	activeAlarms = true;
                	pendingAlarms = true;
                } else if ((alarm.getIsActive() == 1)
                        && (alarm.getWrittenToDevice() == 1)) {
                	activeAlarms = true;
                }
            }

            // Each later check fires only while the status is still 4, so the lowest code wins:
            // one tripped alarm and one pending alarm give 1, and pending plus active gives 2.
            alarmStatus = 4; //inactive
            if ( activeAlarms && trippedAlarms) {       //its possible that inactive alarms are tripped, but at least one alarm must be active to consider it tripped
                alarmStatus = 1; //tripped
            }
            // Reached only when no active alarm was tripped; an unwritten change on any active
            // alarm lowers the code to 2.
            if ((alarmStatus == 4) && activeAlarms && pendingAlarms) {
                alarmStatus = 2; //pending
            }
            // Any remaining case with at least one active alarm becomes 3; with no active alarms
            // the code stays 4.
            if ((alarmStatus == 4) && activeAlarms) {
                alarmStatus = 3; //active
            }
        }                    
        return alarmStatus;
    }
    
    /**
     * alarmStatus must be non-null, because the == comparisons unbox it. Codes 5 and 4 share the
     * disabled icon, and any value outside 1 to 5 returns null.
     */
    public static String determineAlarmImageDeployment( Integer alarmStatus ) {
        String image = null;
    
        if (alarmStatus == 5) {
            image = ALARMSDISABLED;
        } else if (alarmStatus == 4) {
            image = ALARMSDISABLED;
        } else if (alarmStatus == 3) {
            image = ALARMSACTIVE;
        } else if (alarmStatus == 2) {
            image = ALARMSPENDING;
        } else if (alarmStatus == 1) {
            image = ALARMSTRIPPED;
        }
        return image;
    }
    
    /**
     * Uses the same codes as determineAlarmImageDeployment; values outside 1 to 5 return null.
     */
    public static String determineAlarmTooltipDeployment( Integer alarmStatus ) {
        String tip = null;

        if (alarmStatus == 5) {
            tip = "This device has no alarm(s) configured";
        } else if (alarmStatus == 4) {
            tip = "All alarm(s) for this device are inactive";
        } else if (alarmStatus == 3) {
            tip = "This device has active alarm(s)";
        } else if (alarmStatus == 2) {
            tip = "This device has alarm change(s) pending";
        } else if (alarmStatus == 1) {
            tip = "This device has tripped alarm(s)";
        }

        return tip;
    }

    /**
     * The scaling configuration's name takes priority; the sensor's own measurement type is used
     * only when no scaling is configured.
     */
    public static String measurementTypeLabel (DeviceSensors deviceSensor) {
        String measurementTypeLabel = "";
        if (deviceSensor.getScalingConfig() == null) {
            measurementTypeLabel = SensorUtilities.displayMeasurementType(deviceSensor.getSensorId());
        } else {
            measurementTypeLabel = deviceSensor.getScalingConfig().getName();
        }
        return measurementTypeLabel;
    }

    /**
     * Conditions whose type is not sensor-level return the type's alarm type text. Sensor-level
     * ones produce "<modifier> <value> <units>" for above/below, or "<modifier> <low> to <high>
     * <units>" for a range. A failed modifier lookup or an unrecognised modifier yields
     * "Unavailable".
     */
    public static String briefSummary(UserPreferences unitsPreference, AlarmConditions alarmCondition) {

        // The facade is needed only for the opposite-modifier lookup when the scaling multiplier
        // is negative.
        ConditionValueModifiersFacade cvmf = new ConditionValueModifiersFacade();

        AlarmConditionTypes alarmConditionType = alarmCondition.getConditionTypeId();

        if (alarmConditionType.getSensorLevel() == 1) {
            ConditionValueModifiers conditionValueModifier = alarmCondition.getConditionValueModifierId();
            DeviceSensors deviceSensor = alarmCondition.getDeviceSensorId();
            // Any preference choice starting with "SI" selects SI; everything else, including
            // metric-sounding text without that prefix, falls back to US.
            String unitSystem = (unitsPreference.getPreferenceChoiceId().getPreferenceChoice().startsWith("SI") ? "SI" : "US");
            
            String displayUnitsOfMeasure = SensorUtilities.unitsOfMeasureFor(unitSystem, deviceSensor);

            String units = null;

            String conditionModifier = null;

            if ( deviceSensor.isScalingConfigured() ) {
                units = deviceSensor.getScalingConfig().getUnit();

                if ( deviceSensor.getScalingConfig().getMultiplier() != null ) {
                    // The multiplier is read from the first active scaled series, so at least one
                    // must exist whenever the scaling config has a multiplier.
                    Double multiplier = deviceSensor.getActiveScaledSeriesCollection().get(0).getMultiplier();

                    // A negative multiplier reverses the ordering of scaled values, so a raw
                    // "above" threshold reads as "below" once scaled. The displayed word is
                    // swapped by looking up the opposite modifier, and the whole summary becomes
                    // "Unavailable" if that lookup throws.
                    if (multiplier < 0) {
                        if (conditionValueModifier.getConditionValueModifier().equalsIgnoreCase("above")) {
                            try {
                                ConditionValueModifiers belowConditionValueModifier = cvmf.findBelowConditionModifier();
                                conditionModifier = belowConditionValueModifier.getConditionValueModifier();
                            } catch ( Exception e ) {
                                return "Unavailable";
                            }
                        } else if (conditionValueModifier.getConditionValueModifier().equalsIgnoreCase("below")) {
                            try {
                                ConditionValueModifiers aboveConditionValueModifier = cvmf.findAboveConditionModifier();
                                conditionModifier = aboveConditionValueModifier.getConditionValueModifier();
                            } catch ( Exception e ) {
                                return "Unavailable";
                            }
                        } else {
                            conditionModifier = conditionValueModifier.getConditionValueModifier();
                        }
                    } else {
                        conditionModifier = conditionValueModifier.getConditionValueModifier();
                    }
                } else {
                    conditionModifier = conditionValueModifier.getConditionValueModifier();
                }
            } else {
                units = SensorUtilities.defaultUnitFor(unitSystem, deviceSensor.getSensorId());
                conditionModifier = conditionValueModifier.getConditionValueModifier();
            }

            // The branch and the high/low choice follow the stored modifier, not the possibly
            // swapped word. A stored "above" with a negative multiplier prints "below" followed by
            // the condition's high value.
            if (conditionValueModifier.getConditionValueModifier().equalsIgnoreCase("above") ||
                    conditionValueModifier.getConditionValueModifier().equalsIgnoreCase("below")) {

                String summary = conditionModifier + " ";
                summary = summary + AlarmConditionsUtilities.conditionValueFor (alarmCondition, unitsPreference, (conditionValueModifier.getConditionValueModifier().equalsIgnoreCase("above")) ? "high" : "low") + " " + displayUnitsOfMeasure;
                return summary;
            } else if (conditionValueModifier.getConditionValueModifier().endsWith("range")) {
                String summary = conditionModifier + " ";
                summary = summary + AlarmConditionsUtilities.conditionValueFor (alarmCondition, unitsPreference, "low");
                summary = summary + " to ";
                summary = summary + AlarmConditionsUtilities.conditionValueFor (alarmCondition, unitsPreference, "high") + " " + displayUnitsOfMeasure;
                return summary;
            }
            return "Unavailable";
        } else {
            // Non-sensor-level conditions ignore units and modifiers entirely.
            return alarmConditionType.getAlarmType();
        }
    }

    /**
     * Returns true at the first active condition of SENSOR_THRESHOLD type; a null or empty
     * active-condition collection gives false.
     */
    public static boolean isSensorAlarm( Alarms alarm ) {
        // Only sensor alarms will have alarm conditions that are Sensor Threshold type
        if ( alarm.getActiveAlarmConditionsCollection() != null ) {
            for( AlarmConditions condition : alarm.getActiveAlarmConditionsCollection() ) {
                if ( condition.getConditionTypeId().getType().equals(AlarmConditionType.SENSOR_THRESHOLD) ) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches the alarm's sensor serial number against the device's active sensors, also requiring
     * isActive; the first match wins, and null comes back when nothing matches or the collection
     * is null.
     */
    public static DeviceSensors getActiveSensorForAlarm( Alarms alarm, Devices device ) {
        if ( device.getActiveDeviceSensorsCollection() == null ) {
            return null;
        } else {
            for (DeviceSensors sensor: device.getActiveDeviceSensorsCollection()) {
                if ( sensor.isActive() && sensor.getSensorId().getSerialNumber().equals(alarm.getSensorSerialNumber()) ) {
                    return sensor;
                }
            }
            return null;
        }
    }

    /**
     * Called for every alarm of a launched deployment. The tripped reset runs first, so system
     * alarms are untripped too before the sensor check returns early for them.
     */
    private static void updateAlarm(Alarms alarm, Devices device, Logger deviceLogWriter) {

        if ( alarm.isTripped() ) {
            alarm.setIsTripped( false );
            alarm.setTrippedAt( null );
            alarm.setUpdatedAt( new Date() );
            alarm.setUpdatedBy(EventUtilities.SYSTEM_USER_ID);
        }

        // Flag for whether to inactivate the alarm
        boolean alarmIsValid = true;

        // Non-sensor alarms leave here with only their tripped state reset; they are never
        // deactivated by this method.
        if ( !isSensorAlarm( alarm ) ) {
            return;
        }

        // A null result, from a removed or inactive sensor, deactivates the whole alarm below.
        DeviceSensors sensor = getActiveSensorForAlarm( alarm, device );

        if ( sensor == null ) {
            deviceLogWriter.info( "Could not find a sensor for alarm id " + alarm.getId() +
                    " with Sensor SN: " + alarm.getSensorSerialNumber() +
                    ". Alarm will be deactivated." );
            alarmIsValid = false;
        } else {

            // If the sensor is valid, see if any alarm conditions have valid channel number
            boolean validChannelNumberFound = false;
            // Conditions on the wrong channel are deactivated one by one, and the alarm survives
            // if at least one matches. For example, with conditions on channels 1 and 2 and the
            // sensor on channel 2, only the channel-1 condition is turned off.
            for( AlarmConditions condition: alarm.getActiveAlarmConditionsCollection() ) {
                // The sensor's channel number is the receiver of equals, so it must be non-null.
                if ( !sensor.getChannelNumber().equals(condition.getSensorChannelNumber()) ) {
                    deviceLogWriter.info( "Alarm condition channel number " + condition.getSensorChannelNumber() +
                            " does not match sensor channel number " + sensor.getChannelNumber() +
                            ". Inactivating condition.");
                    // Only inactivate the condition with the wrong channel number
                    condition.setIsActive(false);
                    condition.setUpdatedAt(new Date());
                    condition.setUpdatedBy(EventUtilities.SYSTEM_USER_ID);
                }
                else {
                    validChannelNumberFound = true;
                }
            }
            // If every condition was on a wrong channel, each one is already inactive, and the
            // whole alarm is deactivated as well.
            if ( !validChannelNumberFound ) {
                deviceLogWriter.info( "No alarm conditions had a matching channel number for sensor. Inactivating alarm" );
                alarmIsValid = false;
            }
        }

        // Mark alarm and all related actions, conditions inactive if invalid condition was found
        if ( !alarmIsValid ) {
            // Mark alarm as inactive.
            alarm.setIsActive(false);
            // Every change is stamped with the system user and the current time, matching the
            // audit fields set on conditions and actions.
            alarm.setUpdatedAt(new Date());
            alarm.setUpdatedBy(EventUtilities.SYSTEM_USER_ID);
            // Iterates the active-condition collection, so conditions already turned off by the
            // channel check are stamped again here.
            for (AlarmConditions c : alarm.getActiveAlarmConditionsCollection()) {
                c.setIsActive(false);
                c.setUpdatedAt(new Date());
                c.setUpdatedBy(EventUtilities.SYSTEM_USER_ID);
            }
            if (alarm.getAlarmActionsCollection() != null) {
                // Actions are deactivated along with the alarm so that no action remains tied to
                // an inactive alarm.
                for (AlarmActions action : alarm.getActiveAlarmActionsCollection()) {
                    action.setIsActive(false);
                    action.setUpdatedAt(new Date());
                    action.setUpdatedBy(EventUtilities.SYSTEM_USER_ID);
                }
            }
        } else {
            // sensor is non-null on this path, because alarmIsValid stays true only when a sensor
            // was found.
            deviceLogWriter.debug( "Alarm number " + alarm.getAlarmNo() +
                    " is valid for sensor serial number: " + sensor.getSensorId().getSerialNumber() +
                    " at channel number: " + sensor.getChannelNumber() );
        }
    }

    /**
     * Clear any tripped "Missed Connection" alarm
     *
     * @param deployment
     */
    private static void clearMissedConnectionAlarms(Deployments deployment, Logger deviceLogWriter) {
        // Only active alarms are examined. An alarm is untripped and given a cleared time when any
        // of its active conditions is MISSED_CONNECTION and it is tripped; after the first match
        // isTripped is false, so further matching conditions on the same alarm do nothing.
        if (deployment.getActiveAlarmsCollection() != null) {
            for (Alarms a : deployment.getActiveAlarmsCollection()) {
                if (a.getActiveAlarmActionsCollection() != null) {
                    for (AlarmConditions ac : a.getActiveAlarmConditionsCollection()) {
                        if (ac.getConditionTypeId().getType().equals(AlarmConditionType.MISSED_CONNECTION)
                                && a.isTripped()) {
                            deviceLogWriter.info("Clearing missed connection alarm");
                            a.setIsTripped(false);
                            a.setTrippedAt(null);
                            // Set last cleared at to current time
                            a.setClearedAt(new Date());
                            // clearedAt and updatedAt come from separate Date objects, so they can
                            // differ by a few milliseconds.
                            a.setUpdatedAt(new Date());
                            a.setUpdatedBy(EventUtilities.SYSTEM_USER_ID);
                        }
                    }
                }
            }
        }
    }

    /**
     * Convenience overload that supplies a new DeploymentsFacade.
     */
    public static Deployments updateAlarms(Deployments deployment, Logger deviceLogWriter) throws Exception {
        final DeploymentsFacade df = new DeploymentsFacade();
        return updateAlarms( df, deployment, deviceLogWriter );
    }

    /**
     * The deployment is saved, cleaned and reloaded whether or not it is launched; only the alarm
     * resets depend on the launched state.
     */
    public static Deployments updateAlarms(final DeploymentsFacade df, Deployments deployment, Logger deviceLogWriter) throws Exception {

        final AlarmsFacade af = new AlarmsFacade();

        deviceLogWriter.info("Updating alarms");
        Devices device = deployment.getDeviceId();

        // If device is launched, then any existing alarm should have it's is_tripped field set
        // to false.
        if (deployment.isLaunched()) {
            deviceLogWriter.info("Logger marked as LAUNCHED - all alarms (System and Sensor) will be marked as NOT TRIPPED");
            // Also check to see if any "Missed Connection" alarms are tripped
            deviceLogWriter.info("Clearing any missed connection alarms");
            // Must run before the updateAlarm loop. updateAlarm untrips every alarm without
            // setting clearedAt, so running it first would leave missed-connection alarms with no
            // cleared time.
            AlarmUtilities.clearMissedConnectionAlarms(deployment, deviceLogWriter);

            if (deployment.getAlarmsCollection() != null) {
                for (Alarms alarm : deployment.getAlarmsCollection()) {
                    // Iterates the full alarm collection, so inactive alarms are also untripped
                    // and revalidated.
                    updateAlarm( alarm, device, deviceLogWriter );
                }
            }
        }

        // Any failure in saving, removal or reloading is logged with its stack trace and rethrown
        // unchanged to the caller.
        try {
            deviceLogWriter.debug("Saving updated deployment to database");
            final boolean flushCurrentTransaction = true;
            final boolean excludeLastObservation = false;
            // The saved instance returned by the facade replaces the local reference, and later
            // steps use its id.
            deployment = df.save(deployment, flushCurrentTransaction, excludeLastObservation);
            deviceLogWriter.debug( "Removing alarms to be deleted from database." );
            // Runs after the save so that it acts on the persisted state of this deployment's
            // alarms.
            af.removeAlarmsToBeDeleted(deployment.getId());

            // Strip ETL data from the deployment, reload it, then put the ETL data back.
            final HashMap<Integer, List<ObservationsEtl>> etlMap = df.stripDataFromDeployment(deployment);
            // The deployment is reloaded by id after the ETL data is pulled off, and the same map
            // is then put back on the fresh instance. Callers must use the returned object, not
            // the one they passed in.
            deployment = df.findById(deployment.getId());
            df.restoreDataToDeployment(etlMap, deployment);
        } catch (Exception e) {
            deviceLogWriter.error("Error updating alarms: " + e.getMessage(), e);
            throw e;
        }

        deviceLogWriter.info("Alarm update complete");
        return deployment;
    }

    /**
     * Overloads default twoAlarmsPossible to true and identityInfo to null.
     */
    public static void createAlarmLogClearEntry(Alarms alarmConfig, Deployments deployment, Logger logWriter) {
        createAlarmLogClearEntry(alarmConfig, deployment, logWriter, true);
    }

    public static void createAlarmLogClearEntry(Alarms alarmConfig, Deployments deployment, Logger logWriter, boolean twoAlarmsPossible) {
        createAlarmLogClearEntry(alarmConfig, deployment, logWriter, twoAlarmsPossible, null);
    }

    /**
     * Create the alarm log "clear" entry
     *
     * @param alarmConfig
     * @param deployment
     * @param logWriter
     */
    public static void createAlarmLogClearEntry(Alarms alarmConfig, Deployments deployment, Logger logWriter, boolean twoAlarmsPossible, String identityInfo) {
        // Does nothing but log unless the alarm is flagged as recently cleared.
        logWriter.info("In createAlarmLogClearEntry");
        if (alarmConfig.isRecentlyCleared()) {
            // temp vars to hold the data first
            double trippedValue = 0.0;
            String alarmReason = null;
            // The clear entry is built from the full condition collection, while the trip entry
            // uses only active conditions.
            ArrayList<String> alarmLogValues = constructAlarmLogValues(deployment.isSI(),
                    "Clear",
                    deployment.getDeviceId().getActiveDeviceSensorsCollection(),
                    alarmConfig.getAlarmConditionsCollection(),
                    alarmConfig,
                    logWriter,
                    twoAlarmsPossible,
                    identityInfo);
            // If no usable pair comes back, the log is still written, with 0.0 and a null reason.
            if (alarmLogValues != null && alarmLogValues.size() == 2) {
                // Index 0 is the tripped value written with String.valueOf, so parsing it back
                // yields the same double.
                trippedValue = Double.parseDouble(alarmLogValues.get(0));
                alarmReason = alarmLogValues.get(1);
            }

            // create the AlarmLogConditions
            AlarmLogConditions alarmLogCondition = new AlarmLogConditions();
            // The log condition points at the first condition of the full collection, so the alarm
            // needs at least one condition.
            alarmLogCondition.setAlarmConditionId(alarmConfig.getAlarmConditionsCollection().get(0).getId());
            alarmLogCondition.setTrippedValue(trippedValue);

            // create the AlarmLog
            AlarmLogs alarmLog = new AlarmLogs(null, alarmConfig.getId(), alarmReason, alarmConfig.getClearedAt(), (short) 0, (short) 1);
            alarmLog.setDeploymentId(deployment);

            // add it to logger, automatically adds it to deployment
            alarmLog.addAlarmLogCondition(alarmLogCondition);
            alarmLogCondition.setAlarmLogId(alarmLog);
            deployment.addAlarmLog(alarmLog);
        }
    }

    public static void createAlarmLogTripEntry(Alarms alarmConfig, Deployments deployment, Logger logWriter) {
        createAlarmLogTripEntry(alarmConfig, deployment, logWriter, true);
    }

    public static void createAlarmLogTripEntry(Alarms alarmConfig, Deployments deployment, Logger logWriter, boolean twoAlarmsPossible) {
        createAlarmLogTripEntry(alarmConfig, deployment, logWriter, twoAlarmsPossible, null);
    }

    /**
     *  Processes the alarm log "trip" entries.
     *
     * @param alarmConfig
     * @param deployment
     * @param logWriter
     */
    public static void createAlarmLogTripEntry(Alarms alarmConfig, Deployments deployment, Logger logWriter, boolean twoAlarmsPossible, String identityInfo) {
        logWriter.info("In createAlarmLogTripEntry");
        // Does nothing but log unless the alarm is flagged as recently tripped.
        if (alarmConfig.isRecentlyTripped()) {
            // temporary just for the trips
            double trippedValue = 0.0;
            String alarmReason = null;
            ArrayList<String> alarmLogValues = constructAlarmLogValues(deployment.isSI(),
                    "Tripped",
                    deployment.getDeviceId().getActiveDeviceSensorsCollection(),
                    alarmConfig.getActiveAlarmConditionsCollection(),
                    alarmConfig,
                    logWriter,
                    twoAlarmsPossible,
                    identityInfo);
            if (alarmLogValues != null && alarmLogValues.size() == 2) {
                trippedValue = Double.parseDouble(alarmLogValues.get(0));
                alarmReason = alarmLogValues.get(1);
            }
            // create the AlarmLogConditions and AlarmLog
            AlarmLogConditions alarmLogCondition = new AlarmLogConditions();
            // The condition id comes from the full collection even though the values were built
            // from active conditions, so both lists must start with the same condition for the log
            // to match.
            alarmLogCondition.setAlarmConditionId(alarmConfig.getAlarmConditionsCollection().get(0).getId());
            alarmLogCondition.setTrippedValue(trippedValue);
            // The timestamp is the alarm's trippedAt; the clear entry passes clearedAt.
            AlarmLogs alarmLog = new AlarmLogs(null, alarmConfig.getId(), alarmReason, alarmConfig.getTrippedAt(), (short) 0, (short) 1);
            alarmLog.setDeploymentId(deployment);

            // add it to logger, automatically adds it to deployment
            alarmLogCondition.setAlarmLogId(alarmLog);
            alarmLog.addAlarmLogCondition(alarmLogCondition);
            logWriter.info("before addAlarmLog, alarm_id is: " + alarmLog.getAlarmId() + " , reason is: " + alarmLog.getAlarmReason());
            deployment.addAlarmLog(alarmLog);
        }
    }

    /**
     * Construct alarm log values
     * @param isSIUnit
     * @param reason
     * @param deviceSensorList
     * @param conditionList
     * @param alarmConfig
     * @param logWriter
     * @return
     */
    public static ArrayList<String> constructAlarmLogValues(boolean isSIUnit,
                                                            String reason,
                                                            List<DeviceSensors> deviceSensorList,
                                                            List<AlarmConditions> conditionList,
                                                            Alarms alarmConfig,
                                                            Logger logWriter) {
        // Defaults twoAlarmsPossible to true and identityInfo to null.
        return constructAlarmLogValues(isSIUnit, reason, deviceSensorList, conditionList, alarmConfig, logWriter, true, null);
    }

    /**
     * Construct alarm log values
     * @param isSIUnit
     * @param reason
     * @return tripped value and formatted trip reason
     */
    public static ArrayList<String> constructAlarmLogValues(boolean isSIUnit,
                                                             String reason,
                                                             List<DeviceSensors> deviceSensorList,
                                                             List<AlarmConditions> conditionList,
                                                             Alarms alarmConfig,
                                                             Logger logWriter,
                                                             boolean twoAlarmsPossible,
                                                             String identityInfo) {

        // Always filled with exactly two entries: index 0 is the tripped value as text and index 1
        // is the reason text.
        ArrayList<String> result = new ArrayList<>();
        String alarmReason = ""; // This should not be null
        double trippedValue = 0.0;

        DeviceSensors sensorConfig = null;
        // The first device sensor whose serial number matches the alarm is used. If the lookup
        // throws, for example on a null list, it is logged and sensorConfig stays null, which
        // selects the short reason format.
        try {
            // find the right sensor
            for (DeviceSensors ds : deviceSensorList) {
                if (ds.getSensorId().getSerialNumber().equals(alarmConfig.getSensorSerialNumber())) {
                    sensorConfig = ds;
                    break;
                }
            }
        } catch (Exception e) {
            logWriter.error(e.getMessage(), e);
        }

        // SYSTEM alarms - create a very basic one... are also used for MISSING_CONNECTION, BAD_SENSOR, etc.  - so for now
        // one-size-fits-all
        if (!conditionList.get(0).getConditionTypeId().getType().equals(OnsetEntityEnums.AlarmConditionType.SENSOR_THRESHOLD)) {
            // Normalises the reason case-insensitively: "Clear" becomes "cleared", and any other
            // value becomes "tripped".
            if ("Clear".equalsIgnoreCase(reason)) {
                reason = "cleared";
            } else {
                reason = "tripped";
            }



            alarmReason = "System Alarm - ";
            AlarmConditionType type = conditionList.get(0).getConditionTypeId().getType();

            // A tripped BATTERY_LOW gives "System Alarm - <common name> tripped".
            // MISSED_CONNECTION uses a colon instead, as in "System Alarm - <common name>:
            // cleared". Types not listed give "System Alarm - Unknown", with no reason word.
            switch (type) {
                case BATTERY_LOW:
                    alarmReason += AlarmConditionType.BATTERY_LOW.getCommonName();
                    alarmReason += " " + reason;
                    break;
                case MEMORY_LOW:
                    alarmReason += AlarmConditionType.MEMORY_LOW.getCommonName();
                    alarmReason += " " + reason;
                    break;
                case SENSOR_FAILURE:
                    alarmReason += AlarmConditionType.SENSOR_FAILURE.getCommonName();
                    alarmReason += " " + reason;
                    // The serial number is appended only when the failing condition is linked to a
                    // device sensor.
                    if( conditionList.get( 0 ).getDeviceSensorId() != null ) {
                        alarmReason += " on S/N: " + conditionList.get( 0 ).getDeviceSensorId().getSensorId().getSerialNumber();
                    }
                    break;
                case MISSED_CONNECTION:
                    alarmReason += AlarmConditionType.MISSED_CONNECTION.getCommonName();
                    alarmReason += ": " + reason;
                    break;
                default:
                    alarmReason += "Unknown";
                    break;
            }
            // System alarms always log a value of 0.
            trippedValue = 0;
            
            // identityInfo, when given, is appended after a single space for every system alarm
            // type.
            if (identityInfo!=null) {
                alarmReason = alarmReason + " " + identityInfo;
            }

        }// SENSOR alarms
        else {
            AlarmConditions alarmCond = conditionList.get(0);
            // The formatted value goes into the text, and the raw double is what the clear path
            // records.
            String value = alarmCond.getFormattedTrippedValue();
            double dValue = alarmCond.getTrippedValue();

            if (sensorConfig != null) {
                String unit;
                String measType;
                // With scaling configured, the unit and measurement name come from the scaling
                // config; otherwise they come from the sensor's measurement type and its unit for
                // the deployment's SI or US setting.
                if (sensorConfig.isScalingConfigured()) {
                    ScaledSeries scalingConfig = sensorConfig.getScalingConfig();
                    unit = scalingConfig.getUnit();
                    measType = scalingConfig.getName();

                } else {
                    measType = sensorConfig.getSensorId().getMeasurementType();
                    unit = sensorConfig.getSensorId().getUnitOfMeasure(isSIUnit);
                }
                // measType (measurement) of alarm at S/N of the device
                String notes = alarmConfig.getAlarmTitle();
                // The alarm title is shown as the "Notes" field, and null or empty becomes "N/A".
                if(notes == null || notes.length() == 0){
                    notes = "N/A";
                }
                // When the sensor has notes, they lead the text in quotes: "\"<notes>\" (S/N:
                // <sn>, Notes: <title>) <type> = <value> <unit>". Otherwise it starts with "S/N:
                // <sn> (Notes: <title>)".
                if (sensorConfig.getSensorNotes() != null && !sensorConfig.getSensorNotes().equals("")) {
                    alarmReason = "\"" + sensorConfig.getSensorNotes() + "\" (S/N: " + alarmConfig.getSensorSerialNumber() + ", Notes: " + notes + ") " + measType + " = " + value + " " + unit;
                } else {
                    alarmReason = "S/N: " + alarmConfig.getSensorSerialNumber() + " (Notes: " + notes + ") " + measType + " = " + value + " " + unit;
                }
            }
            else {
                // With no matching sensor, no unit or measurement type is available, and the text
                // starts with a space.
                alarmReason = " S/N: " + alarmConfig.getSensorSerialNumber() + ", Value = " + value;
            }
            // Only a reason equal to "TRIPPED", ignoring case, takes the trip wording; "Clear" and
            // every other string take the clear wording.
            if (reason.toUpperCase().compareTo("TRIPPED") == 0) {
                if (twoAlarmsPossible) {
                    // On a trip entry, wasTripped set produces "Cleared then tripped again on";
                    // otherwise it produces "Tripped on".
                    if (alarmConfig.wasTripped()) {
                        alarmReason = "Cleared then tripped again on " + alarmReason;
                    } else {
                    // (only possible when first cleared)
                    alarmReason = "Tripped on " + alarmReason;
                    }
                } else {
                    alarmReason = "Tripped on " + alarmReason;
                }
                // Both paths record the condition's tripped value; a trip reads it again here, and
                // a clear uses the copy taken earlier.
                trippedValue = alarmCond.getTrippedValue();
            } else {
                if (twoAlarmsPossible) {
                    // On a clear entry, wasTripped set produces "Cleared on"; otherwise it
                    // produces "Tripped then cleared again on".
                    if (alarmConfig.wasTripped()) {
                        alarmReason = "Cleared on " + alarmReason;
                    } else {
                        // (only possible when first tripped)
                        alarmReason = "Tripped then cleared again on " + alarmReason;
                    }
                } else {
                        alarmReason = "Cleared on " + alarmReason;
                }
                trippedValue = dValue;
            }
        }
        // The value is stored as text, so 21.5 becomes "21.5", and callers parse it back with
        // Double.parseDouble.
        result.add(0, String.valueOf(trippedValue));
        result.add(1, alarmReason);

        return result;
    }
}
