package com.quanora.aurora.util.deployment;

import com.quanora.aurora.entity.Deployments;
import com.quanora.aurora.entity.DeviceSensors;
import com.quanora.aurora.entity.UserPreferences;
import com.quanora.aurora.entity.manager.ConnectionsFacade;
import com.quanora.aurora.entity.manager.DeploymentsFacade;
import com.quanora.aurora.util.device.DeviceUtilities;
import com.quanora.aurora.util.deviceSensor.DeviceSensorUtilities;
import com.quanora.aurora.util.sensor.SensorUtilities;
import com.quanora.util.date.DateUtilities;
import com.quanora.util.time.TimeUtilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.ocpsoft.prettytime.PrettyTime;

public class DeploymentUtilities {

	/* ************************************************************
     * VARIABLES
     **************************************************************/

    private static final int OK = 0;
    /**
     * Codes are ordered by severity: values between DETAILS and WARNING are details-level, and
     * values between WARNING and LAST are warnings, so a new code must go in the right range to be
     * classed correctly.
     */
    private static final int DETAILS = 1;
    private static final int AWAITING_FIRST_CALL = 2;
    private static final int STOPPED = 3;
    private static final int BYTES_ALMOST_EXCEEDED = 4;
    private static final int PLAN_ALMOST_EXPIRED = 5;
    private static final int WARNING = 6;
    private static final int LATE = 7;
    private static final int BYTES_EXCEEDED = 8;
    private static final int ERROR = 9;
    private static final int PLAN_EXPIRED = 10;
    private static final int LAST = 11;
    

    /* ************************************************************
     * CONSTANT STRINGS
     **************************************************************/

    public enum CurrentStatus {
        LOGGING ("Logging"),
        STOPPED ("Stopped"),
        POWER_RESET ("Power reset"),
        INTERVAL_START ("Awaiting interval start"),
        UNKNOWN ("Unknown");

        public String statusText;

        CurrentStatus(String text){
            this.statusText = text;
        }

        /**
         * Matching is exact and case-sensitive on the display text; unmatched text gives null, not
         * UNKNOWN.
         */
        public static CurrentStatus findText(String text){
            for (CurrentStatus val : CurrentStatus.values())
                if (val.statusText.equals(text))
                    return val;

            return null;
        }
    }
	
	private DeploymentUtilities() {
	}
	
	/**
	 * Compiles the marker text for a deployment.
	 * 
	 * @param deploymentId
	 * @return
	 */
	public static String compileMarkerText(Integer deploymentId) {
		Deployments deployment = null;
		DeploymentsFacade df = new DeploymentsFacade();
		try {
			// Lookup failures are rethrown unchecked, but a missing deployment gives an empty
			// string.
			deployment = df.findById(deploymentId);
		} catch(Exception e) {
			throw new RuntimeException(e);
		}

		String text = "";
		if(deployment != null) {
			// Fields are separated by tab characters, with coordinates first, then the HTML popup,
			// then the icon URL; the description is HTML-escaped because it is user-entered text
			// placed inside markup.
			text = deployment.getLatitude() + "," + deployment.getLongitude() + "	<span style='font-family: Verdana, arial, helvetica, sans-serif !important; font-size: 12px !important;'>" 
				+ "Current Conditions" + "</span>	<span style='font-family: Verdana, arial, helvetica, sans-serif !important; font-size: 11px !important;'>"
				+ "Name: " + escapeHtml(DeploymentUtilities.description(deployment)) + "<br/>"
				+ DeploymentUtilities.upcomingConnection(deployment) + "<br/>";
			
			List<DeviceSensors> deviceSensors = new ArrayList<DeviceSensors>(deployment.getDeviceId().getDeviceSensorsCollection());
			if (deviceSensors != null) {
				for (DeviceSensors ds : deviceSensors) {
					if (ds.getIsActive() > 0) {
						text = text + DeviceSensorUtilities.conditionLabel(ds) + ": ";
						List<UserPreferences> userPreferences = new ArrayList<UserPreferences>(deployment.getUserId().getUserPreferencesCollection());
						// Only active "UnitSystem" preferences add a unit, so a user with several
						// active ones gets several unit lines per sensor, and one with none gets a
						// label with no unit.
						for (UserPreferences up : userPreferences) {
							if (up.getIsActive() == 1 && up.getPreferenceChoiceId().getPreferenceId().getPreference().equalsIgnoreCase("UnitSystem")) {
								text = text + SensorUtilities.defaultUnitFor(up.getPreferenceChoiceId().getPreferenceChoice(), ds.getSensorId()) + "<br/>";
							}
						}
					}
				}
			}
			
			text += "</span>	http://localhost/onset/symbols/activity.gif\n";
		}
		return text;
	}
	
	/**
	 * Escapes the five HTML-significant characters, including both quote kinds so the result is
	 * also usable inside attribute values; null passes through as null.
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c); break;
			}
		}
		return sb.toString();
	}
	
	/**
     * This method returns the description of the deployment.
     *
     * @param deployment
     * @return description of the deployment
     */
    public static String description(Deployments deployment) {
        String nickname = "";

        // An empty description counts as missing and falls back to the serial number.
        if (deployment.getDescription() != null && deployment.getDescription().length() > 0)
            nickname = deployment.getDescription();
        else
            nickname = "Serial Number " + deployment.getDeviceId().getSerialNumber();

        return nickname;
    }
    
    /**
     * @param deployment
     * @return Returns true if MicroStation is awaiting first call
     */
    public static boolean isAwaitingFirstCall(Deployments deployment){
        // A next expected connection time of exactly 3 is used as a marker for "awaiting first
        // call" rather than a real timestamp.
        if(deployment.getNextExpectedConnectionTime()==null)
            return false;
        else
            return deployment.getNextExpectedConnectionTime().intValue() == 3;
    }

    /**
     * @param deployment
     * @return Returns true if MicroStation is currently connected to Aurora
     */
    public static boolean isCurrentlyConnected(Deployments deployment){
        if(deployment.getCurrentlyConnected() == null)
            return false;
        return deployment.getCurrentlyConnected() > 0;
    }
    
    /**
     * This method returns true if the MicroStation has not called in on time.
     * Expected connection times before 2001 are never reported as late.
     * 
     * @return true if MicroStation is late.
     */
    public static boolean isLate(Deployments deployment){
        // A station that is connected, or has not yet made its first call, is never late.
        if(!isCurrentlyConnected(deployment) && !isAwaitingFirstCall(deployment)){
            try{
            	//the time zone is retrieved directly from the deployment.
            	TimeZone tz = TimeZone.getTimeZone(deployment.getTimeZone());
                Calendar now = Calendar.getInstance(tz);
                Calendar deploymentCal = Calendar.getInstance(tz);
                //compares two times with ten minutes of grace. if now is past that, we're late.
                boolean late = deployment.getNextExpectedConnectionTime() + 600000L < now.getTimeInMillis();
                deploymentCal.setTimeInMillis(deployment.getNextExpectedConnectionTime());
                int year = deploymentCal.get(Calendar.YEAR);
                // Expected times before 2001 are treated as placeholders and never reported as
                // late; any failure, such as a null expected time, also reports not late.
                if(year >= 2001){
                    return late;
                }
                return false;
            }catch(Exception e){
                return false;
            }
        }
        return false;
    }

    /**
     * @param deployment
     * @return Returns true if MicroStation has thrown an error
     */
    public static boolean isError(Deployments deployment){
        if (deployment.getCurrentStatus() != null){
            return deployment.getCurrentStatus().toLowerCase().contains("error");
        }
        return false;
    }
    
    /**
     * @param deployment
     * @return Returns true if MicroStation is currently stopped
     */
    public static boolean isStopped(Deployments deployment){
        if (deployment.getCurrentStatus() != null){
            return deployment.getCurrentStatus().toLowerCase().contains("stopped");
        }
        return false;
    }

    /**
     * This method determines a single status code indicating whether the
     * instrument is late, in error state, etc. The checks are made in
     * priority order and the first one that matches wins.
     *
     * @param deployment
     * @return A value indicating having problems connecting, etc.
     */
    public static int commStatusCode(Deployments deployment){
        // The order of checks sets priority: late outranks bytes exceeded, error, and so on, and
        // only the first match is returned. OK is returned when nothing matches.
        int code = OK;

        if (isLate(deployment))
            code = LATE;
        else if (DeviceUtilities.isBytesExceeded(deployment.getDeviceId()))
            code = BYTES_EXCEEDED;
        else if (isError(deployment))
            code = ERROR;
        else if (DeviceUtilities.isPlanExpired(deployment.getDeviceId()))
            code = PLAN_EXPIRED;
        else if (DeviceUtilities.isBytesAlmostExceeded(deployment.getDeviceId()))
            code = BYTES_ALMOST_EXCEEDED;
        else if (DeviceUtilities.isPlanAlmostExpired(deployment.getDeviceId()))
            code = PLAN_ALMOST_EXPIRED;
        else if (isAwaitingFirstCall(deployment))
            code = AWAITING_FIRST_CALL;
        else if(isStopped(deployment))
            code = STOPPED;

        return code;
    }

    /**
     * This method returns a message describing the communication status
     * given by the code.
     *
     * @param code a value passed in from the commStatusCode() method.
     *
     * @return A description of what is wrong if there is an issue. If there is no
     * issue, a message saying the device is operating normally is returned.
     */
    public static String commStatusText(int code, Deployments deployment){
        String status = "Device ";

        switch(code){
            case OK:
                status += "is operating normally and is within the normal calling schedule";
                break;
            case BYTES_ALMOST_EXCEEDED:
                status += "is nearing byte limit";
                break;
            case PLAN_ALMOST_EXPIRED:
                status += "is nearing the expiration of its HOBOlink plan";
                break;
            case AWAITING_FIRST_CALL:
                status += "is awaiting first call";
                break;
            case STOPPED:
                status += "is stopped";
                break;
            case BYTES_EXCEEDED:
                status += "has exceeded byte limit";
                break;
            case PLAN_EXPIRED:
                status += "has an expired plan";
                break;
            case ERROR:
                status += "has encountered an error";
                break;
            case LATE:
                // Only reached for LATE, which implies a non-null expected time; PrettyTime's "
                // ago" suffix is stripped so the text reads "is 2 hours late".
                TimeZone tz = TimeZone.getTimeZone(deployment.getTimeZone());
                Calendar deploymentCal = Calendar.getInstance(tz);
                deploymentCal.setTimeInMillis(deployment.getNextExpectedConnectionTime());
                PrettyTime p = new PrettyTime();
                String distance = p.format(deploymentCal);
                distance = distance.replaceAll(" ago", "");
                status += "is " + distance + " late";
                break;
            default:
                status += "is operating normally and is within the normal calling schedule";
                break;
        }

        return status;
    }

    public static boolean isWarning(int commCode) {
        // Covers LATE, BYTES_EXCEEDED, ERROR and PLAN_EXPIRED (7 to 10); WARNING itself is
        // excluded.
        return commCode > WARNING && commCode < LAST;
    }

    /**
     * Returns true if the communication status code of the MicroStation
     * calls for a details-level flag.
     *
     * @param commCode A value passed in from the commStatusCode() method.
     *
     */
    public static boolean isDetails(int commCode) {
        // Covers AWAITING_FIRST_CALL through PLAN_ALMOST_EXPIRED (2 to 5); OK and DETAILS are
        // excluded.
        return commCode > DETAILS && commCode < WARNING;
    }

    /**
     * @param deployment
     * @return Returns a string representing when to expect the MicroStation's next connection. 
     * If MicroStation is available (currently connected or awaiting first call),
     * the string informs the user of this fact.
     */
    public static String upcomingConnection(Deployments deployment){
        String message = "";
        
        if(isCurrentlyConnected(deployment)){
            message = "<span class='muted'>Currently connected</span>";
        }
        else if(isAwaitingFirstCall(deployment)){
            message = "<span class='muted'>Awaiting first call</span>";
        }
        else{
        	//Retrieve the timezone from the deployment and get the current time and the time of the next connection.
        	TimeZone tz = TimeZone.getTimeZone(deployment.getTimeZone());
            Calendar now = Calendar.getInstance(tz);
            Calendar deploymentCal = Calendar.getInstance(tz);
            // Unlike the pretty variant, this path does not check for a null expected time, so a
            // null value throws here.
            deploymentCal.setTimeInMillis(deployment.getNextExpectedConnectionTime());
            
            // After "next connection in" or "expected to connect"
            // uses now as reference time and appends then "ago" or "from now"
            String distance = TimeUtilities.distanceOfTimeInWords(deploymentCal.getTimeInMillis(), now.getTimeInMillis(), false);

            //if epoch time is greater than now this suggests that the next connection is in the future.
            if(deploymentCal.getTimeInMillis() > now.getTimeInMillis()){
                message = "<span class='muted'>Next connection expected in " + distance  + "</span>";
            }
            //code was indicated as being late, so say how late too
            else if(isLate(deployment)){
                message = "<span class='alert'>Expected to connect " + distance + " ago</span>";                
            }
            else{
                message = "<span class='muted'>Expected to connect " + distance + " ago</span>";
            }
        }
        
        return message;
    }
    
    /**
     * @param deployment
     * @return Returns a string representing when to expect the MicroStation's next connection. 
     * If MicroStation is available (currently connected or awaiting first call),
     * the string informs the user of this fact.
     */
    public static String upcomingConnectionWithPretty(Deployments deployment){
        String message = "";

        if(isCurrentlyConnected(deployment)){
            message = "<span class='muted'>Currently connected</span>";
        }
        else if(isAwaitingFirstCall(deployment)){
            message = "<span class='muted'>Awaiting first call</span>";
        }else if(deployment.getNextExpectedConnectionTime() != null){
            //Retrieve the timezone from the deployment and get the current time and the time of the next connection.
            TimeZone tz = TimeZone.getTimeZone(deployment.getTimeZone());
            Calendar now = Calendar.getInstance(tz);
            Calendar deploymentCal = Calendar.getInstance(tz);
            deploymentCal.setTimeInMillis(deployment.getNextExpectedConnectionTime());
            
            PrettyTime p = new PrettyTime();
            //Format as "in an hour in" or "an hour ago"
            String distance = p.format(deploymentCal);

            //if epoch time is greater than now this suggests that the next connection is in the future.
            if(deploymentCal.getTimeInMillis() > now.getTimeInMillis()){
                message = "<span class='muted'>Next connection expected " + distance  + "</span>";
            }
            //code was indicated as being late, so say how late too
            else if(isLate(deployment)){
                message = "<span class='alert'>Expected to connect " + distance + "</span>";
            }
            else{
                message = "<span class='muted'>Expected to connect " + distance + "</span>";
            }
        }

        return message;
    }
    
    /**
     * Converts a long to a formatted date using the deployment's time zone.
     * 
     * @return the last connection as a short date
     */
    public static String formattedLastConnection(Deployments deployment, Long lastConnection){
    	//Retrieve the timezone from the deployment and set the calendar to the last connection time.
    	TimeZone tz = TimeZone.getTimeZone(deployment.getTimeZone());
        Calendar cal = Calendar.getInstance(tz);
        // lastConnection must not be null, since unboxing it for setTimeInMillis would throw.
        cal.setTimeInMillis(lastConnection);
        return DateUtilities.shortDate(cal);
    }
    
    /**
     * Retrieves the time of the last connection for that specific deployment.
     * 
     * @return epoch time of the last active connection
     */
    public static Long lastConnection(Deployments deployment){
    	ConnectionsFacade cf = new ConnectionsFacade();
    	//Retrieves the maximum epoch time available in active connections.
        return cf.findMaxActiveByDeployment(deployment.getId());
    }
	
}
