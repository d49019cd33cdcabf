/*
 * Stateless helpers for the relays of a device module. They build a display text from a relay's
 * number and label, find a relay by uid among the module's active relays or by number among its
 * full relay collection, and provide comparators for sorting by uid or by relay number.
 */
package com.quanora.aurora.util.relay;

import com.quanora.aurora.entity.DeviceModules;
import com.quanora.aurora.entity.DeviceRelays;

import java.util.Comparator;

import org.apache.log4j.Logger;

public class RelayUtilities {

    private static Logger log = Logger.getLogger(RelayUtilities.class);

    private RelayUtilities() {
    }

    /**
     * Builds "number - label" when both are present, for example "3 - Pump". It gives just "3" or
     * "Pump" when only one is present, and an empty string when neither is. The assert only runs
     * when assertions are enabled.
     */
    public static String description(DeviceRelays relay) {
        assert relay != null;

        StringBuilder sb = new StringBuilder();
        if (relay.getRelayNumber() != null) {
            sb.append(relay.getRelayNumber());
        }
        if (relay.getLabel() != null && !relay.getLabel().isEmpty()) {
            if (sb.length() > 0) {
                sb.append(" - ");
            }
            sb.append(relay.getLabel());
        }
        return sb.toString();
    }

    /**
     * Only the module's active relay collection is searched, and the first relay whose uid equals
     * the argument is returned. The result is null when that collection is null or nothing
     * matches.
     */
    public static DeviceRelays findRelayByUid(int uid, DeviceModules relayModule) {
        if (relayModule.getActiveDeviceRelaysCollection() != null) {
            for (DeviceRelays relay : relayModule.getActiveDeviceRelaysCollection()) {
                if (relay.getUid() == uid) {
                    return relay;
                }
            }
        }
        return null;
    }

    /**
     * Searches the full relay collection rather than the active one. Relays with a null number are
     * skipped, and the first match or null is returned.
     */
    public static DeviceRelays findRelayByNum(int relayNum, DeviceModules relayModule) {
        if (relayModule.getDeviceRelaysCollection() != null) {
            for (DeviceRelays relay : relayModule.getDeviceRelaysCollection()) {
                if (relay.getRelayNumber() != null && relay.getRelayNumber() == relayNum) {
                    return relay;
                }
            }
        }
        return null;
    }
    
    /**
     * Sorts by ascending uid. The equality test uses intValue so that equal values compare as 0
     * even when they are distinct Integer objects.
     */
    public static final Comparator<DeviceRelays> uidCmp = new Comparator<DeviceRelays>() {
        @Override
        public int compare(DeviceRelays t, DeviceRelays t1) {
            if (t.getUid() < t1.getUid()) {
                return -1;
            } else if (t.getUid().intValue() == t1.getUid().intValue()) {
                return 0;
            }
            return 1;
        }

    };
    
    /**
     * Sorts by ascending relay number, with the same intValue-based equality check as the uid
     * comparator.
     */
    public static final Comparator<DeviceRelays> relayNumberCmp = new Comparator<DeviceRelays>() {
        @Override
        public int compare(DeviceRelays t, DeviceRelays t1) {
            if (t.getRelayNumber() < t1.getRelayNumber()) {
                return -1;
            } else if (t.getRelayNumber().intValue() == t1.getRelayNumber().intValue()) {
                return 0;
            }
            return 1;
        }

    };

}
