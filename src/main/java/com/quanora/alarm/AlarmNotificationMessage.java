/*
 * Builds the subject and body text of an alarm notification, sent as email or text message, from
 * an alarm, the action that fired it and its deployment. A constructor reads the alarm's first
 * active condition and sets the trip or clear verbs. getMessage and getSubject choose email or
 * text wording from the action type. getEmailMessage and getTextMessage then choose
 * sensor-threshold or device-system wording from the condition type. Private helpers build each
 * clause and the builders join them in a fixed order; setIdentityInfo must be called before the
 * text is built for its clause to appear.
 */
package com.quanora.alarm;

import com.quanora.aurora.entity.AlarmActions;
import com.quanora.aurora.entity.AlarmConditionTypes;
import com.quanora.aurora.entity.AlarmConditions;
import com.quanora.aurora.entity.Alarms;
import com.quanora.aurora.entity.Deployments;
import com.quanora.aurora.entity.OnsetEntityEnums;
import com.quanora.dil.DeviceInterfaceUtilities;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class AlarmNotificationMessage {

    private Deployments deployment;
    private Alarms alarm;
    private AlarmActions alarmAction;
    private String sensorLabel;
    private String measurementType;
    private String unit;
    /**
     * When true, a single notification may report both a clear and a trip, and adjustVerb rewrites
     * the verb to say so.
     */
    private boolean twoAlarmsPossible;
    /**
     * When true, system-alarm bodies add the notice that all device system alarms are disabled.
     */
    private boolean disableSystemAlarms;
    /**
     * Swaps the "Above limit" and "Below limit" labels; "Outside range" is never swapped.
     */
    private boolean flipAlarmModifier;
    /**
     * True for every condition type other than a sensor threshold.
     */
    private boolean isSystemAlarm;
    private AlarmConditionTypes conditionType;
    private AlarmConditions condition;

    /**
     * verb reads "tripped" or "cleared" for message bodies; subjVerb is "" or "cleared " for the
     * email subject, with the trailing space its caller relies on.
     */
    private String verb = "";
    private String subjVerb = "";
    private String notes = "";
    // extra identity text inserted into the subject and message when set
    private String addlIdentityInfo = "";

    private static final String pleaseReviewDevice = "Please review your device to make sure all sensors are in working order.";
    private static final String pleaseLogIn = "Please log in to your account on www.loggerportal.example and re-enable your device system alarms.";
    private static final String pleaseNoteRelaunch = "Please note that re-enabling this type of system alarm will require the logger to be relaunched.";
    private static final String saHaveBeenDisabled = "All device system alarms have been disabled.";

    Logger logWriter;

    private AlarmNotificationMessage() {
    }

    /**
     * Only the first entry of the alarm's active conditions is used, so that collection must hold
     * at least one entry or get(0) throws.
     */
    public AlarmNotificationMessage(AlarmActions alarmAction,
            Alarms alarm,
            Deployments deployment,
            String sensorLabel,
            String measurementType,
            String unit,
            boolean twoAlarmsPossible,
            boolean disableSystemAlarms,
            boolean flipAlarmModifier,
            Logger logWriter) {
        this.deployment = deployment;
        this.alarm = alarm;
        this.alarmAction = alarmAction;
        this.sensorLabel = sensorLabel;
        this.measurementType = measurementType;
        this.unit = unit;
        this.twoAlarmsPossible = twoAlarmsPossible;
        this.disableSystemAlarms = disableSystemAlarms;
        this.flipAlarmModifier = flipAlarmModifier;
        this.condition = alarm.getActiveAlarmConditionsCollection().get(0);
        this.isSystemAlarm = condition.getConditionTypeId().getId() != OnsetEntityEnums.AlarmConditionType.SENSOR_THRESHOLD.getId();
        this.logWriter = logWriter;
        this.conditionType = condition.getConditionTypeId();
        this.verb = (alarmAction.isTripAction()) ? "tripped" : "cleared";
        this.subjVerb = (alarmAction.isTripAction()) ? "" : "cleared ";
        this.notes = alarm.getAlarmTitle();
    }

    /**
     * Simplified constructor; the sensor label is taken from the condition's device sensor.
     */
    public AlarmNotificationMessage(AlarmActions alarmAction,
            Alarms alarm, Deployments deployment, Logger logWriter) {
        this.deployment = deployment;
        this.alarm = alarm;
        this.alarmAction = alarmAction;
        this.logWriter = logWriter;
        this.condition = alarm.getActiveAlarmConditionsCollection().get(0);
        this.conditionType = condition.getConditionTypeId();
        this.verb = (alarmAction.isTripAction()) ? "tripped" : "cleared";
        this.subjVerb = (alarmAction.isTripAction()) ? "" : "cleared ";
        // A condition without a device sensor leaves sensorLabel null, and getQuotedSensorLabel
        // then adds no label.
        if (condition.getDeviceSensorId() != null) {
            this.sensorLabel = condition.getDeviceSensorId().getSensorNotes();
        }
        this.isSystemAlarm = condition.getConditionTypeId().getId()
                != OnsetEntityEnums.AlarmConditionType.SENSOR_THRESHOLD.getId();
        this.notes = alarm.getAlarmTitle();
    }

    public String getIdentityInfo() {
        return addlIdentityInfo;
    }

    public void setIdentityInfo(String addlIdentityInfo) {
        this.addlIdentityInfo = addlIdentityInfo;
    }

    private String getSensorThresholdEmailMessage() {
        StringBuffer buffer = new StringBuffer();
        // With a label the result reads like "Above limit alarm tripped on "Freezer", sensor
        // "Probe" S/N: 42 (Notes: x). Temperature = 5.2 °C at <time>. Click here ..."; with no
        // label, getQuotedSensorLabel returns "" and the text reads "sensor S/N: 42".
        buffer.append(getAlarmModifier()).append(" alarm ").append(adjustVerb()).append(" on ").append(getQuotedNickname()).append(", sensor ").append(getQuotedSensorLabel()).append("S/N: ").append(alarm.getSensorSerialNumber()).append(getNotesDisplay()).append(". ");
        buffer.append(measurementType).append(" = ").append(condition.getFormattedTrippedValue()).append(" ").append(unit).append(" at " + getAlarmTime()).append(". ").append(clickHere());
        return buffer.toString();
    }

    private String getSensorThresholdTextMessage() {
        StringBuffer buffer = new StringBuffer();
        // Unlike the email body, the word "alarm" is left out, the notes come after the time and
        // there is no link.
        buffer.append(getAlarmModifier()).append(" ").append(adjustVerb()).append(" on ").append(getQuotedNickname()).append(", sensor ").append(getQuotedSensorLabel()).append("S/N: ").append(alarm.getSensorSerialNumber()).append(". ");
        buffer.append(measurementType).append(" = ").append(condition.getFormattedTrippedValue()).append(" ").append(unit).append(" at " + getAlarmTime()).append(getNotesDisplay()).append(". ");
        return buffer.toString();
    }

    private String getMemoryLowCustomMessage() {
        StringBuffer buffer = new StringBuffer();
        // Memory-low mail gets the disabled-alarms notice only when the flag is set, plus the
        // relaunch note that the battery-low text leaves out.
        if (disableSystemAlarms) {
            buffer.append(saHaveBeenDisabled).append(" ").append(pleaseLogIn).append(" ").append(pleaseNoteRelaunch).append(" ");
        }
        return buffer.toString();
    }

    private String getBatteryLowCustomMessage() {
        StringBuffer buffer = new StringBuffer();
        if (disableSystemAlarms) {
            buffer.append(saHaveBeenDisabled).append(" ").append(pleaseLogIn).append(" ");
        }
        return buffer.toString();
    }

    private String getSensorFailureCustomMessage(String sensorSN) {
        StringBuffer buffer = new StringBuffer();
        // The serial number is left out both when it is null and when it holds the literal text
        // "null".
        if ((sensorSN != null) && (!"null".equals(sensorSN))) {
            buffer.append("Error first detected on sensor S/N: ").append(sensorSN).append(". ");
        }
        buffer.append(pleaseReviewDevice).append(" ");
        if (disableSystemAlarms) {
            buffer.append(saHaveBeenDisabled).append(" ").append(pleaseLogIn).append(" ").append(pleaseNoteRelaunch).append(" ");
        }
        return buffer.toString();
    }

    private String getDeviceSystemEmailMessage() {
        StringBuffer buffer = new StringBuffer();
        String sensorSN = alarm.getSensorSerialNumber();
        // The body starts with the same sentence the text message uses, then adds a type-specific
        // paragraph and the link; condition types other than these three get no extra paragraph.
        buffer.append(getDeviceSystemTextMessage());
        if (condition.getConditionTypeId().getId() == OnsetEntityEnums.AlarmConditionType.SENSOR_FAILURE.getId()) {
            buffer.append(getSensorFailureCustomMessage(sensorSN));
        } else if (condition.getConditionTypeId().getId() == OnsetEntityEnums.AlarmConditionType.BATTERY_LOW.getId()) {
            buffer.append(getBatteryLowCustomMessage());
        } else if (condition.getConditionTypeId().getId() == OnsetEntityEnums.AlarmConditionType.MEMORY_LOW.getId()) {
            buffer.append(getMemoryLowCustomMessage());
        }

        buffer.append(clickHere());
        return buffer.toString();
    }

    private String getDeviceSystemTextMessage() {
        StringBuffer buffer = new StringBuffer();
        // Uses the plain verb, not adjustVerb. The example result is "Battery low system alarm
        // tripped on "Freezer" (S/N: 42), Room 4, at <time>. ", where the comma after the identity
        // text comes from passing true.
        buffer.append(getAlarmModifier()).append(" system alarm ").append(verb).append(getNicknameDisplay()).append(" (S/N: ").append(deployment.getDeviceId().getSerialNumber()).append(")").append(getAdditionalIdentityInfo(true)).append(" at ").append(getAlarmTime()).append(". ");
        return buffer.toString();
    }

    /**
     * This grabs the addlIdentityInfo if there is any and appends it to the message we are composing.
     *
     * @param moreToFollow
     * set to true if there are more clauses (ie the message is not ending)
     * @return
     * the identity snippet, or an empty string if there is none
     */
    private String getAdditionalIdentityInfo(boolean moreToFollow) {
        String result = "";
        // Both a null and an empty identity text yield "", so no stray comma is added.
        if (addlIdentityInfo != null) {
            if (!"".equals(getIdentityInfo())) {
                result += ", " + addlIdentityInfo;
                if (moreToFollow) {
                    result += ",";
                }
            }
        }
        return result;
    }

    /**
     * This returns the display portion having to do with the device's nickname. It will be populated if the nickname exists.
     *
     * @return
     * the snippet with the unit's nickname
     */
    private String getNicknameDisplay() {
        String result = "";
        String nickname = deployment.getDescription();
        // With no description this returns "", and the sentence reads "... tripped (S/N: 42)"
        // because the serial number follows in any case.
        if ((nickname != null) && (!"".equals(nickname))) {
            result = " on " + getQuotedNickname();
        }
        return result;
    }

    public String getTextMessage() {
        String result = "";
        // Any condition type other than a sensor threshold gets the system wording, including
        // types getAlarmModifier has no label for.
        if (conditionType.getId() == OnsetEntityEnums.AlarmConditionType.SENSOR_THRESHOLD.getId()) {
            result = getSensorThresholdTextMessage();
        } else {
            result = getDeviceSystemTextMessage();
        }
        return result;
    }

    private String getQuotedSensorLabel() {
        String result = "";
        if (sensorLabel != null && (!("".equals(sensorLabel)))) {
            // The trailing space keeps the label apart from the "S/N:" that callers append next.
            result = "\"" + sensorLabel + "\" ";
        }

        return result;
    }

    private String getNotesDisplay() {
        String result = "";
        if (notes != null && (!"".equals(notes))) {
            result = " (Notes: " + notes + ")";
        }

        return result;
    }

    private String getQuotedNickname() {
        String nickname = deployment.getDescription();
        if (nickname == null || "".equals(nickname)) {
            // A device with no description is named by its serial number, so the quoted name is
            // never empty unless the serial number is.
            nickname = deployment.getDeviceId().getSerialNumber();
        }
        return "\"" + nickname + "\"";
    }

    private String getAlarmTime() {
        String result = "";
        // A new formatter is made on each call, and its zone is set to the deployment's zone ID;
        // Java's TimeZone.getTimeZone returns GMT for an ID it does not recognise.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z");
        sdf.setTimeZone(TimeZone.getTimeZone(deployment.getTimeZone()));
        // An action that is neither trip nor clear yields an empty time.
        if (alarmAction.isTripAction()) {
            result = sdf.format(alarm.getTrippedAt());
        } else if (alarmAction.isClearAction()) {
            result = sdf.format(alarm.getClearedAt());
        }
        return result;
    }

    private String adjustVerb() {
        String adjustedVerb = verb;
        // With twoAlarmsPossible set, a clear action on an alarm that was not tripped reads
        // "tripped then cleared", and a trip action on an alarm that was tripped reads "cleared
        // then tripped"; all other cases keep verb.
        if (alarmAction.isClearAction() && twoAlarmsPossible && !alarm.wasTripped()) {
            adjustedVerb = "tripped then cleared";
        }
        if (alarmAction.isTripAction() && twoAlarmsPossible && alarm.wasTripped()) {
            adjustedVerb = "cleared then tripped";
        }
        return adjustedVerb;
    }

    public String getMessage() {
        if (alarmAction.getAlarmActionTypeId().getId() == OnsetEntityEnums.AlarmActionType.EMAIL.getId()) {
            return getEmailMessage();
        } else if (alarmAction.getAlarmActionTypeId().getId() == OnsetEntityEnums.AlarmActionType.TEXT_MESSAGE.getId()) {
            return getTextMessage();
        }
        // Any action type other than email or text message falls back to the email body.
        return getEmailMessage();
    }

    public String getEmailMessage() {
        String result = "";
        if (conditionType.getId() == OnsetEntityEnums.AlarmConditionType.SENSOR_THRESHOLD.getId()) {
            result = getSensorThresholdEmailMessage();
        } else {
            result = getDeviceSystemEmailMessage();
        }
        return result;
    }

    public String getSubject() {
        if (alarmAction.getAlarmActionTypeId().getId() == OnsetEntityEnums.AlarmActionType.EMAIL.getId()) {
            return getEmailSubject();
        } else if (alarmAction.getAlarmActionTypeId().getId() == OnsetEntityEnums.AlarmActionType.TEXT_MESSAGE.getId()) {
            return getTextSubject();
        }
        // Like getMessage, any other action type gets the email subject.
        return getEmailSubject();
    }

    public String getTextSubject() {
        StringBuffer buffer = new StringBuffer();
        // A local of its own, so the subjVerb field that getEmailSubject reads stays as it was.
        String subjVerb;
        if (alarmAction.isClearAction()) {
            subjVerb = "Clear";
        } else {
            subjVerb = "Trip";
        }
        String nickname = deployment.getDescription();
        if ((nickname == null) || ("".equals(nickname))) {
            nickname = deployment.getDeviceId().getSerialNumber();
        }
        // For a clear on a device with no description this gives "Clear (42) ", with an unquoted
        // name and a trailing space.
        buffer.append(subjVerb).append(" (").append(nickname).append(") ");
        return buffer.toString();
    }

    public String getEmailSubject() {
        StringBuffer buffer = new StringBuffer();
        // A trip gives "Battery low on "Freezer"" and a clear gives "Battery low cleared on
        // "Freezer""; passing false keeps a comma off the end, as in ", Room 4".
        buffer.append(getAlarmModifier()).append(" ").append(subjVerb).append("on ").append(getQuotedNickname()).append(getAdditionalIdentityInfo(false));
        return buffer.toString();
    }

    private String getAlarmModifier() {
        String alarmModifier = "";
        if (isSystemAlarm) {
            // System condition types outside these three cases leave the label empty, so the text
            // starts with a space.
            switch (condition.getConditionTypeId().getType()) {
                case BATTERY_LOW:
                    alarmModifier = "Battery low";
                    break;
                case MEMORY_LOW:
                    alarmModifier = "Memory low";
                    break;
                case SENSOR_FAILURE:
                    alarmModifier = "Sensor failure";
                    break;
            }
        } else {
            // The modifier is matched by ID against the enum values, and any modifier other than
            // above, below or outside range leaves the label empty.
            if (condition.getConditionValueModifierId().getId() == OnsetEntityEnums.ConditionValueModifier.ABOVE.getId()) {
                alarmModifier = "Above limit";
                if (flipAlarmModifier) {
                    alarmModifier = "Below limit";
                }
            } else if (condition.getConditionValueModifierId().getId() == OnsetEntityEnums.ConditionValueModifier.BELOW.getId()) {
                alarmModifier = "Below limit";
                if (flipAlarmModifier) {
                    alarmModifier = "Above limit";
                }
            } else if (condition.getConditionValueModifierId().getId() == OnsetEntityEnums.ConditionValueModifier.OUTSIDERANGE.getId()) {
                alarmModifier = "Outside range";
            }
        }
        return alarmModifier;
    }

    public String getToAddress() {
        // The action's email address is returned for every action type, text-message actions
        // included.
        return alarmAction.getEmailAddress();
    }

    private String clickHere() {
        StringBuffer buffer = new StringBuffer();
        // The link is built from the deployment owner's user ID and the deployment ID.
        buffer.append("Click here ").append(DeviceInterfaceUtilities.getAlarmURL(deployment.getUserId().getId(), deployment.getId())).append(" to view this alarm.");
        return buffer.toString();
    }
}
