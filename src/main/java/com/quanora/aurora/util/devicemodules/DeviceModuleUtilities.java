package com.quanora.aurora.util.devicemodules;

import com.quanora.aurora.entity.DeviceModules;
import com.quanora.aurora.entity.Devices;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Utility methods for working with <code>DeviceModules</code> Entity objects.
 */
public class DeviceModuleUtilities {

    private DeviceModuleUtilities() { }

    /**
     * Comparator for UID's.
     */
    public static final Comparator<DeviceModules> uidCmp =
            new Comparator<DeviceModules>() {
                @Override
                public int compare(DeviceModules left, DeviceModules right) {
                    // Both UIDs are unboxed here, so a module with a null UID throws
                    // NullPointerException when sorted with this comparator.
                    if (left.getUid().intValue() < right.getUid().intValue()) {
                        return -1;
                    } else if (left.getUid().intValue() == right.getUid().intValue()) {
                        return 0;
                    }
                    return 1;
                }
            };

    /**
     * Comparator for slot numbers.
     */
    public static final Comparator<DeviceModules> slotNumberCmp =
            new Comparator<DeviceModules>() {
                @Override
                public int compare(DeviceModules left, DeviceModules right) {
                    // Slot numbers are compared as primitives. Equal slots compare as 0, so a
                    // stable sort keeps their input order.
                    if (left.getSlotNumber() < right.getSlotNumber()) {
                        return -1;
                    } else if (left.getSlotNumber() == right.getSlotNumber()) {
                        return 0;
                    }
                    return 1;
                }
            };

    /**
     * Returns a boolean indicating if the device has any active peripheral
     * modules.
     *
     * @param device the device object for which to check the devices for
     *            peripheral modules
     * @return <code>true</code> if the specified device has any peripheral
     *            modules
     */
    public static boolean hasPeripheral(Devices device) {
        boolean peripheralModules = false;
        List<DeviceModules> deviceModules = device.getActiveDeviceModulesCollection();
        for (DeviceModules deviceModule : deviceModules) {
            // Any active module of type "peripheral" counts, including relay and LCD modules. An
            // empty module list gives false.
            if (deviceModule.getModuleId().getModuleTypes().getModuleType().equalsIgnoreCase("peripheral")) {
                peripheralModules = true;
                break;
            }
        }
        return peripheralModules;
    }

    /**
     * Returns a <code>DeviceModules</code> entity object corresponding to the
     * first found cell comm module for the given device object, or
     * <code>null</code> if one cannot be found.
     *
     * @param device the device object for which to return its cell comm module
     * @return the device object's active cell comm module, or <code>null</code>
     *            if it cannot be found
     */
    public static DeviceModules cellModule(Devices device) {
        List<DeviceModules> deviceModules = device.getActiveDeviceModulesCollection();
        for (DeviceModules deviceModule : deviceModules) {
            if (deviceModule.getModuleId().getModuleTypes().getModuleType().equalsIgnoreCase("communications")) {
                String moduleCode = deviceModule.getModuleId().getModuleCode();
                // A module counts as cellular only when its code starts with "GSM" or "CELL". That
                // prefix test is case-sensitive, unlike the type test just above.
                if (moduleCode.startsWith("GSM") || moduleCode.startsWith("CELL")) {
                    return deviceModule;
                }
            }
        }
        return null;
    }

    /**
     * Returns a <code>DeviceModules</code> entity object corresponding to a 
     * communications module of type "ethernet" the given device object, or
     * <code>null</code> if one cannot be found.
     *
     * @param device the device object for which to return its ethernet comm 
     *            module
     * @return the device object's ethernet comm module, or <code>null</code>
     *            if it cannot be found
     */
    public static DeviceModules ethernetModule(Devices device) {
        List<DeviceModules> deviceModules = device.getActiveDeviceModulesCollection();
        for (DeviceModules deviceModule : deviceModules) {
            if (deviceModule.getModuleId().getModuleTypes().getModuleType().equalsIgnoreCase("communications")) {
                // The type and the code must both match, ignoring case. The first match in
                // collection order is returned.
                if (deviceModule.getModuleId().getModuleCode().equalsIgnoreCase("ethernet")) {
                    return deviceModule;
                }
            }
        }
        return null;
    }
    
    /**
     * Returns a <code>DeviceModules</code> entity object corresponding to a 
     * communications module of type "wi-fi" the given device object, or
     * <code>null</code> if one cannot be found.
     *
     * @param device the device object for which to return its wi-fi comm 
     *            module
     * @return the device object's wi-fi comm module, or <code>null</code>
     *            if it cannot be found
     */
    public static DeviceModules wifiModule(Devices device) {
        List<DeviceModules> deviceModules = device.getActiveDeviceModulesCollection();
        for (DeviceModules deviceModule : deviceModules) {
            if (deviceModule.getModuleId().getModuleTypes().getModuleType().equalsIgnoreCase("communications")) {
                // The code must be exactly "wi-fi", ignoring case. The hyphen is required, so
                // "wifi" does not match.
                if (deviceModule.getModuleId().getModuleCode().equalsIgnoreCase("wi-fi")) {
                    return deviceModule;
                }
            }
        }
        return null;
    }

    /**
     * Returns a list of <code>DeviceModules</code> objects corresponding to the
     * specified device's comm modules, or an empty list if none can be found.
     *
     * @param device the device object for which to return its comm modules
     * @return the current device's active comm modules
     */
    public static List<DeviceModules> commModules(Devices device) {
        List<DeviceModules> deviceModules = device.getActiveDeviceModulesCollection();
        List<DeviceModules> commModules = new ArrayList<DeviceModules>();
        for (DeviceModules deviceModule : deviceModules) {
            // The result is a new list, so adding to or removing from it does not change the
            // device's collection.
            if (deviceModule.getModuleId().getModuleTypes().getModuleType().equalsIgnoreCase("communications")) {
                commModules.add(deviceModule);
            }
        }
        return commModules;
    }

    /**
     * Returns a boolean indicating if the device module object is acting as a
     * analog expansion module.
     *
     * @param deviceModule the device module object
     * @return <code>true</code> if the specified device module's module type is
     *            an analog expansion module
     */
    public static boolean isAnalog(DeviceModules deviceModule) {
        // This checks only the module code and never the module type. isRelay and isLcd, by
        // contrast, also require the "peripheral" type.
        if (deviceModule.getModuleId().getModuleCode().equalsIgnoreCase("analog")) {
            return true;
        }
        return false;
    }

    /**
     * Returns a boolean indicating if the device module object is an SRW
     * (wireless sensor) module.
     *
     * @param deviceModule the device module object
     * @return <code>true</code> if the specified device module is an SRW module
     */
    public static boolean isSrw(DeviceModules deviceModule) {
        if (deviceModule.getModuleId().getModuleCode().equalsIgnoreCase("srw")) {
            return true;
        }
        return false;
    }

    /**
     * Returns a boolean indicating if the device module object is acting as a
     * OBUS module.
     *
     * @param deviceModule the device module object
     * @return <code>true</code> if the specified device module is an OBUS
     *            module
     */
    public static boolean isObus(DeviceModules deviceModule) {
        if (deviceModule.getModuleId().getModuleCode().equalsIgnoreCase("obus")) {
            return true;
        }
        return false;
    }

    /**
     * Returns a boolean indicating if the device module object is acting as a
     * relay expansion module.
     *
     * @param deviceModule the device module object
     * @return <code>true</code> if the specified device module's module type is
     *            a relay expansion module
     */
    public static boolean isRelay(DeviceModules deviceModule) {
        // Both conditions must hold. A module coded "relay" under any other type is not a relay
        // here.
        if (deviceModule.getModuleId().getModuleTypes().getModuleType().equalsIgnoreCase("peripheral")) {
            if (deviceModule.getModuleId().getModuleCode().equalsIgnoreCase("relay")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a boolean indicating if the device module object is acting as an
     * LCD display module.
     *
     * @param deviceModule the device module object
     * @return <code>true</code> if the specified device module's module type is
     *            an LCD module
     */
    public static boolean isLcd(DeviceModules deviceModule) {
        if (deviceModule.getModuleId().getModuleTypes().getModuleType().equalsIgnoreCase("peripheral")) {
            if (deviceModule.getModuleId().getModuleCode().equalsIgnoreCase("lcd")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a boolean indicating if the device module object is acting as a
     * peripheral module.
     *
     * @param deviceModule the device module object
     * @return <code>true</code> if the specified device module's module type is
     *            a peripheral module
     */
    public static boolean isPeripheral(DeviceModules deviceModule) {
        if (deviceModule.getModuleId().getModuleTypes().getModuleType().equalsIgnoreCase("peripheral")) {
            return true;
        }
        return false;
    }

    /**
     * Returns a boolean indicating if the device module object is acting as a
     * communications expansion module.
     *
     * @param deviceModule the device module object
     * @return <code>true</code> if the specified device module's module type is
     *            a communications expansion module
     */
    public static boolean isComm(DeviceModules deviceModule) {
        if (deviceModule.getModuleId().getModuleTypes().getModuleType().equalsIgnoreCase("communications")) {
            return true;
        }
        return false;
    }

    /**
     * Returns a boolean indicating if the given device has any active relay 
     * modules.
     *
     * @param device the device object for which to return its relay modules
     * @return <code>true</code> if the specified device has relay modules
     */
    public static boolean hasRelay(Devices device) {
        List<DeviceModules> deviceModules = device.getActiveDeviceModulesCollection();
        for (DeviceModules deviceModule : deviceModules) {
            if (isRelay(deviceModule)) {
                // The modules come from the active collection, yet each one is also required to
                // have isActive equal to 1 before it counts.
                if (deviceModule.getIsActive() == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the active relay <code>DeviceModules</code> object for the given
     * uid and device.
     *
     * @param device the device object
     * @param uid the device module's uid
     * @return the specified device modules entity object, or <code>null</code>
     *            if it cannot be found
     */
    public static DeviceModules findRelayModule(Devices device, final int uid) {
        List<DeviceModules> deviceModules = device.getActiveDeviceModulesCollection();
        for (DeviceModules deviceModule : deviceModules) {
            if (isRelay(deviceModule)) {
                // A relay with a null UID would throw here when unboxed, unlike in findUid, which
                // skips null UIDs.
                if (deviceModule.getUid().intValue() == uid) {
                    return deviceModule;
                }
            }
        }
        return null;
    }
    
    /**
     * Returns the specified <code>DeviceModules</code> object for the given uid
     * and device.
     *
     * @param device the device object
     * @param uid the device module's uid
     * @return the specified device modules entity object, or <code>null</code>
     *            if it cannot be found
     */
    public static DeviceModules findUid(Devices device, final int uid) {
        // This searches the full module collection, not just the active one, so inactive modules
        // can be found too. A null UID is checked first so it cannot unbox.
        List<DeviceModules> deviceModules = device.getDeviceModulesCollection();
        for (DeviceModules deviceModule : deviceModules) {
            if (deviceModule.getUid() != null && deviceModule.getUid().intValue() == uid) {
                return deviceModule;
            }
        }
        return null;
    }

    /**
     * Returns a device module specific conditioning label indicating which 
     * type of device module the conditioned channel belongs to.
     *
     * @param deviceModule the device modules object corresponding to the
     *            device module for which we want a channel label to use in
     *            the conditioning form for associating with a channel for
     *            a given condition
     * @return a human-readable string describing the device module type
     */
    public static String conditionLabel(DeviceModules deviceModule) {
        // With no serial number requested, the result is only the type label, or the serial number
        // alone when the type is not recognised.
        return conditionLabel(deviceModule, false);
    }

    /**
     * Returns a device module specific conditioning label indicating which 
     * type of device module the conditioned channel belongs to.
     *
     * @param deviceModule the device modules object corresponding to the
     *            device module for which we want a channel label to use in
     *            the conditioning form for associating with a channel for
     *            a given condition
     * @param includesSerialNumber indicates if the serial number of the
     *            device module should be included in the label
     * @return a human-readable string describing the device module type
     */
    public static String conditionLabel(DeviceModules deviceModule, boolean includesSerialNumber) {
        StringBuilder sb = new StringBuilder();
        // The checks run in order obus, analog, srw, relay, and the first match decides the label.
        // A module matches at most one of these codes, so the order only matters if the checks
        // change.
        if (isObus(deviceModule)) {
            sb.append("Smart Sensors");
        } else if (isAnalog(deviceModule)) {
            sb.append("Analog Sensors");
        } else if (isSrw(deviceModule)) {
            sb.append("Wireless Sensors");
        } else if (isRelay(deviceModule)) {
            sb.append("Relays");
        }
        // The ": " separator goes in only when a type label exists and a serial number will
        // follow. For an analog module with serial number X this gives "Analog Sensors: X".
        if (includesSerialNumber && sb.length() > 0) {
            sb.append(": ");
        }
        // Add the serial number as the label
        if (sb.length() == 0 || includesSerialNumber) {
            // The serial number is the fallback label for unrecognised module types, so the result
            // is never left empty on that path. A null serial number appends the text "null".
            sb.append(deviceModule.getSerialNumber());
        }
        return sb.toString();
    }

    /**
     * Returns the HTML for displaying the image of the guardian showing
     * the locations for all of the peripheral expansion modules (analog
     * and relay).  The HTML/CSS uses a combination of pre-defined HTML
     * elements and enabling/disabling states using CSS classes to make
     * use of the same HTML template per page per situation.
     *
     * @param peripheralDeviceModules the list of peripheral device module
     *            objects to use in building the image
     * @param currentDeviceModuleId the current device module id for which
     *            we wish to highlight in the image with an arrow
     * @return the HTML used to display the image
     */
    public static String moduleLocationHtml(List<DeviceModules> peripheralDeviceModules, Integer currentDeviceModuleId) {
        String oneAnalog = "disable";
        String twoAnalog = "disable";
        String oneRelay = "disable";
        String twoRelay = "disable";
        String oneArrow = "disable";
        String twoArrow = "disable";
        String oneText = "disable";
        String twoText = "disable";

        DeviceModules slotOne = null;
        DeviceModules slotTwo = null;

        List<DeviceModules> removableModules = new ArrayList<DeviceModules>();
        for (DeviceModules peripheralModule : peripheralDeviceModules) {
            // Only analog and relay modules occupy the two drawn slots. Other peripherals, such as
            // LCD modules, are dropped before slots are assigned.
            if (isAnalog(peripheralModule) || isRelay(peripheralModule)) {
                removableModules.add(peripheralModule);
            }
        }

        // Assign the analog or relay peripheral modules to their slots
        if (removableModules.size() == 1) {
            // With a single module, slotNumber minus one selects the drawn slot: slot number 2
            // draws in slot one and 3 in slot two. Any other value leaves both slots empty.
            if ((removableModules.get(0).getSlotNumber() - 1) == 1) {
                slotOne = removableModules.get(0);
            }
            if ((removableModules.get(0).getSlotNumber() - 1) == 2) {
                slotTwo = removableModules.get(0);
            }
        } else if (removableModules.size() >= 2) {
            // With two or more modules, list order rather than slot number decides placement, and
            // any beyond the second are not drawn.
            slotOne = removableModules.get(0);
            slotTwo = removableModules.get(1);
        }

        // Set the appropriate enabled classes based on the modules found
        if (slotOne != null) {
            if (isAnalog(slotOne)) {
                oneAnalog = "enable";
                oneRelay = "disable";
            } else if (isRelay(slotOne)) {
                oneAnalog = "disable";
                oneRelay = "enable";
            }
            // Set the arrow and slot number if this is the current module
            if (currentDeviceModuleId == slotOne.getId().intValue()) {
                oneArrow = "enable";
                oneText = "enable";
            } else {
                oneArrow = "disable";
                oneText = "disable";
            }
        } else {
            oneAnalog = "disable";
            oneRelay = "disable";
            oneArrow = "disable";
            oneText = "disable";
        }

        if (slotTwo != null) {
            if (isAnalog(slotTwo)) {
                twoAnalog = "enable";
                twoRelay = "disable";
            } else if (isRelay(slotTwo)) {
                twoAnalog = "disable";
                twoRelay = "enable";
            }
            // Set the arrow and slot number if this is the current module
            if (currentDeviceModuleId == slotTwo.getId().intValue()) {
                twoArrow = "enable";
                twoText = "enable";
            } else {
                twoArrow = "disable";
                twoText = "disable";
            }
        } else {
            twoAnalog = "disable";
            twoRelay = "disable";
            twoArrow = "disable";
            twoText = "disable";
        }

        // The element ids and class suffixes must match the CSS. Each state value is either
        // "enable" or "disable", giving classes such as "module-location-enable".
        return new StringBuilder()
                .append("<div id=\"module-location-image-container\">")
                .append("<div id=\"module-location-image\" class=\"module-location-enable\"></div>")
                .append("<div id=\"module-location-image-one-analog\" class=\"module-location-").append(oneAnalog).append("\"></div>")
                .append("<div id=\"module-location-image-two-analog\" class=\"module-location-").append(twoAnalog).append("\"></div>")
                .append("<div id=\"module-location-image-one-relay\" class=\"module-location-").append(oneRelay).append("\"></div>")
                .append("<div id=\"module-location-image-two-relay\" class=\"module-location-").append(twoRelay).append("\"></div>")
                .append("<div id=\"module-location-image-one-arrow\" class=\"module-location-").append(oneArrow).append("\"></div>")
                .append("<div id=\"module-location-image-two-arrow\" class=\"module-location-").append(twoArrow).append("\"></div>")
                .append("<div id=\"module-location-text-one\" class=\"module-location-").append(oneText).append("\"></div>")
                .append("<div id=\"module-location-text-two\" class=\"module-location-").append(twoText).append("\"></div>")
                .append("<div style=\"clear:both;\"></div>")
                .append("</div>")
                .toString();
    }

}
