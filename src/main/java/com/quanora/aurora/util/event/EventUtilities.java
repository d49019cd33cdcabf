/*
 * Builds event records for deployments. Each EventType constant holds a display text and, on first
 * use, looks up the matching EventTypes entity by that text through EventTypesFacade, then keeps
 * it on the constant. The log methods create an Events entity linked to that type, the given text,
 * a timestamp and the deployment. They mark it active and created by the system user, then add it
 * to the deployment's events collection.
 */
package com.quanora.aurora.util.event;

import com.quanora.aurora.entity.Deployments;
import com.quanora.aurora.entity.EventTypes;
import com.quanora.aurora.entity.Events;
import com.quanora.aurora.entity.manager.EventTypesFacade;

import java.util.Calendar;
import java.util.Date;

public class EventUtilities {

    public static final int SYSTEM_USER_ID = 1;

    public static enum EventType {
        DEVICE_STARTED("Device started"),
        DEVICE_STOPPED("Device stopped"),
        MODULE_ADDED("Module added"),
        MODULE_REMOVED("Module removed"),
        MODULE_CONFIGURED("Module configured"),
        SENSOR_ADDED("Sensor added"),
        SENSOR_REMOVED("Sensor removed"),
        SENSOR_CONFIGURED("Sensor configured"),
        RELAY_OPEN_COMMAND("Relay opened by HOBOlink"),
        RELAY_CLOSE_COMMAND("Relay closed by HOBOlink"),
        POWER_RESET("Power reset"),
        LOGGING_STOPPED("Logging stopped");

        public String name;
        /**
         * Enum constants are single shared instances, so this cached entity is shared by every
         * caller. It stays null until getEntity first runs, and the lookup is retried on each call
         * while it still returns null.
         */
        private EventTypes entity;

        private EventType(String name) {
            this.name = name;
        }

        public EventTypes getEntity() {
            if (entity == null) {
                EventTypesFacade facade = new EventTypesFacade();
                entity = facade.findByEventType(name);
            }
            return entity;
        }

        /**
         * The match is an exact, case-sensitive comparison against the display text, not the
         * constant name. It returns null when no constant matches.
         */
        static EventType find(String name) {
            for (EventType type : values()) {
                if (type.name.equals(name)) {
                    return type;
                }
            }
            return null;
        }
    }

    public static void log(EventType eventType, String logText, Deployments deployment) {
        // Stamps the event with the current time in epoch milliseconds.
        log(eventType, logText, deployment, Calendar.getInstance().getTimeInMillis());
    }

    public static void log(EventType eventType, String logText, Deployments deployment, long epochMillis) {
        Events event = new Events();
        event.setEventTypeId(eventType.getEntity());
        event.setValue(logText);
        event.setEventAt(epochMillis);
        event.setDeploymentId(deployment);
        event.setIsActive((short) 1);
        event.setCreatedAt(new Date());
        event.setCreatedBy(SYSTEM_USER_ID);

        // The new event only becomes reachable through the deployment's collection, so the
        // deployment and its events collection must both be non-null.
        deployment.getEventsCollection().add(event);
    }
}
