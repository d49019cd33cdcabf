package com.quanora.aurora.util.devicemodules;

import com.quanora.aurora.entity.DeviceModuleIntervals;
import com.quanora.aurora.entity.DeviceModules;
import com.quanora.aurora.entity.Devices;

import java.util.List;

/**
 * Utility methods for working with <code>DeviceModuleIntervals</code>
 * Entity objects.
 */
public class DeviceModuleIntervalsUtilities {

    private DeviceModuleIntervalsUtilities() { }

    /**
     * Millisecond durations.
     */
    private static final long MINUTE = 1000 * 60;
    private static final long HOUR = MINUTE * 60;
    private static final long DAY = HOUR * 24;
    private static final long WEEK = DAY * 7;

    /**
     * Returns a a <code>DeviceModuleIntervals</code> entity corresponding
     * to the specified module's logging interval.
     *
     * @param deviceModule the device module object for which to return the
     *            specified logging interval
     * @return the specified logging interval, or <code>null</code> if it cannot
     *            be found for the given device module
     */
    public static DeviceModuleIntervals loggingInterval(DeviceModules deviceModule) {
        List<DeviceModuleIntervals> deviceModuleIntervals =
                deviceModule.getActiveDeviceModuleIntervalsCollection();
        for (DeviceModuleIntervals deviceModuleInterval : deviceModuleIntervals) {
            // Interval types match case-insensitively, so "Logging" and "LOGGING" both count. The
            // first match in collection order wins, so a module with several logging entries
            // returns whichever comes first.
            if (deviceModuleInterval.getIntervalTypeId().getIntervalType().equalsIgnoreCase("logging")) {
                return deviceModuleInterval;
            }
        }
        return null;
    }

    /**
     * Returns the maximum logging interval for the specified device.
     *
     * @param device the device object for which we wish to return the maximum
     *            logging interval
     * @return the maximum logging interval, or <code>null</code> if one
     *            cannot be found
     */
    public static DeviceModuleIntervals loggingIntervalMax(Devices device) {
        DeviceModuleIntervals maxDeviceModuleInterval = null;
        List<DeviceModules> deviceModules = device.getActiveDeviceModulesCollection();
        for (DeviceModules deviceModule : deviceModules) {
            // Relay modules are left out, so their logging intervals never affect the maximum.
            if (DeviceModuleUtilities.isRelay(deviceModule)) {
                continue;
            }
            List<DeviceModuleIntervals> deviceModuleIntervals =
                    deviceModule.getActiveDeviceModuleIntervalsCollection();
            for (DeviceModuleIntervals deviceModuleInterval : deviceModuleIntervals) {
                if (deviceModuleInterval.getIntervalTypeId().getIntervalType().equalsIgnoreCase("logging")) {
                    // The first logging interval seen becomes the starting candidate. It is
                    // replaced only by a strictly larger amount, so on a tie the earliest one in
                    // iteration order is kept.
                    if (maxDeviceModuleInterval == null) {
                        maxDeviceModuleInterval = deviceModuleInterval;
                    } else if (deviceModuleInterval.getAmount().doubleValue() >
                        maxDeviceModuleInterval.getAmount().doubleValue()) {
                        maxDeviceModuleInterval = deviceModuleInterval;
                    }
                }
            }
        }
        // This is null when the device has no active non-relay module with a logging interval,
        // including when the list is empty.
        return maxDeviceModuleInterval;
    }

    /**
     * Returns a a <code>DeviceModuleIntervals</code> entity corresponding
     * to the specified module's sampling interval.
     *
     * @param deviceModule the device module object for which to return the
     *            specified sampling interval
     * @return the specified sampling interval, or <code>null</code> if it cannot
     *            be found for the given device module
     */
    public static DeviceModuleIntervals samplingInterval(DeviceModules deviceModule) {
        List<DeviceModuleIntervals> deviceModuleIntervals =
                deviceModule.getActiveDeviceModuleIntervalsCollection();
        for (DeviceModuleIntervals deviceModuleInterval : deviceModuleIntervals) {
            // The first active interval whose type equals "sampling", ignoring case, is returned.
            // Any later ones are ignored.
            if (deviceModuleInterval.getIntervalTypeId().getIntervalType().equalsIgnoreCase("sampling")) {
                return deviceModuleInterval;
            }
        }
        return null;
    }

}
