/*
 * Base for generators that turn a query result set into lists of JSON-ready objects. The
 * constructor stores the query, preferences and result set, resolves the query time zone, wraps it
 * in a CustomTimeZone, and then builds sensorDeploymentMap, which subclasses use to decide which
 * result rows belong to the query. Building the map can add sensors to the query's own deployment
 * lists, and it throws a RuntimeException when the query yields no deployments or no sensor keys.
 * Subclasses implement generateJson to read resultSet.
 */
package com.quanora.datadelivery.json;

import com.quanora.aurora.entity.Deployments;
import com.quanora.aurora.entity.DeviceSensors;
import com.quanora.aurora.entity.Sensors;
import com.quanora.aurora.entity.datadelivery.DataQuery;
import com.quanora.aurora.entity.datadelivery.DataQueryDeployment;
import com.quanora.aurora.entity.datadelivery.DataQueryDeploymentSensor;
import com.quanora.aurora.entity.datadelivery.ExportPreference;
import com.quanora.aurora.util.sensor.SensorUtilities;
import com.quanora.datadelivery.file.CustomTimeZone;
import com.quanora.datadelivery.file.TooManyQueryRowsException;
import com.quanora.measurement.UnitType;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public abstract class JsonGenerator {

    private Logger log = Logger.getLogger(JsonGenerator.class);

    protected ExportPreference exportPreferences;
    protected File file; // the file
    protected DataQuery query; // the data query
    protected SimpleDateFormat dateFormatter;
    protected SimpleDateFormat timeFormatter;
    protected SimpleDateFormat dateTimeFormatter;
    protected Map<String, Deployments> sensorDeploymentMap = new HashMap<String, Deployments>(); // maps a deviceSerialNumber:sensorSerialNumber key to their corresponding deployment object
    protected ResultSet resultSet;

    private boolean useCustomNumberFormat;

    private UnitType unitType;
    private Map<String, Long> latestSensorMeasurementTimes;
    private Long earliestTime;

    protected final long maxQueryRows;

    private TimeZone customTimezone; // built from the query timezone and the earliest reading time
    private TimeZone queryTimezone;

    /**
     * Assigns the final maxQueryRows, which every constructor must do, and leaves every other
     * field at its default, with sensorDeploymentMap empty.
     */
    JsonGenerator() {
        maxQueryRows = 100L;
    }

    /**
     * Order matters: queryTimezone is set before createCustomTimeZone reads it, and the map is
     * built last from the stored query.
     */
    public JsonGenerator(DataQuery query, ExportPreference exportPreferences, ResultSet resultSet, boolean useCustomNumberFormat, UnitType unitType, long maxQueryRows) throws TooManyQueryRowsException, IOException {

        this.exportPreferences = exportPreferences;
        this.maxQueryRows = maxQueryRows;

        this.unitType = unitType;
        this.query = query;
        this.resultSet = resultSet;
        // TimeZone.getTimeZone falls back to GMT for an unrecognised id rather than failing.
        this.queryTimezone = TimeZone.getTimeZone(query.getTimezone());
        this.useCustomNumberFormat = useCustomNumberFormat;
       
        latestSensorMeasurementTimes = new HashMap<String, Long>();

        createCustomTimeZone();

        buildSensorDeploymentMap(query);
    }

    public abstract List generateJson() throws IOException;

    private void buildSensorDeploymentMap(DataQuery query) {
        if (query.getDataQueryDeploymentList() != null && !query.getDataQueryDeploymentList().isEmpty()) {
            // Sequence numbers for added sensors start here and keep counting across deployments;
            // for example, three sensors added to the first deployment leave the next one starting
            // at 100003.
            int sensorListCount = 100000;
            // Build the map
            for (DataQueryDeployment dep : query.getDataQueryDeploymentList()) {
                // Only deployments with getAllSensors() equal to 1 are expanded with the device's
                // other sensors; the others contribute just their chosen sensors.
                if (dep.getAllSensors() == 1) {
                    Set<Sensors> sensorSet = new LinkedHashSet<Sensors>();
                    Set<Sensors> deltaSensorSet = new LinkedHashSet<Sensors>();
                    List<DeviceSensors> deviceSensors = dep.getDeployment().getDeviceId().getDeviceSensorsCollection();

                    if (dep.getDataQueryDeploymentSensorList() != null) {
                        for (DataQueryDeploymentSensor s : dep.getDataQueryDeploymentSensorList()) {
                            sensorSet.add(s.getSensor());
                        }
                    } else {
                        // Gives the additions below a list to append to; if the device has no
                        // sensor collection, this empty list leaves the deployment without map
                        // keys.
                        dep.setDataQueryDeploymentSensorList(new ArrayList<DataQueryDeploymentSensor>());
                    }

                    if (deviceSensors != null) {
                        // Sorts the device's own list in place, active sensors first and then by
                        // serial number; for example, active B, inactive A, active A becomes
                        // active A, active B, inactive A, and the LinkedHashSet keeps that order
                        // for the added entries.
                        Collections.sort(deviceSensors, new Comparator<DeviceSensors>() {

                            @Override
                            public int compare(DeviceSensors d1, DeviceSensors d2) {
                                if (d1.isActive() == d2.isActive())
                                    return d1.getSensorId().getSerialNumber().compareTo(d2.getSensorId().getSerialNumber());
                                else if (d1.isActive())
                                    return -1;
                                else
                                    return 1;
                            }
                        });

                        for (DeviceSensors ds : deviceSensors) {
                            Sensors sensor = ds.getSensorId();
                            // Skips sensors whose displayed measurement type is "unknown" in any
                            // letter case, as well as those already chosen.
                            if (!SensorUtilities.displayMeasurementType(sensor).equalsIgnoreCase("unknown") && !sensorSet.contains(sensor)) {
                                sensorSet.add(sensor);
                                deltaSensorSet.add(sensor);
                            }
                        }

                        // Modify the query object to have all the newly found sensors
                        for (Sensors sensor : deltaSensorSet) {
                            DataQueryDeploymentSensor sen = new DataQueryDeploymentSensor();
                            sen.setDataQueryDeploymentId(dep);
                            sen.setDeviceSerialNumber(dep.getDeployment().getDeviceId().getSerialNumber());
                            sen.setSensor(sensor);
                            sen.setExportColumnSequenceNum(sensorListCount);

                            // Mutates the query passed in, so callers see the added sensors after
                            // construction.
                            dep.getDataQueryDeploymentSensorList().add(sen);
                            sensorListCount++;
                        }
                    }
                }

                if (dep.getDataQueryDeploymentSensorList() != null) {
                    for (DataQueryDeploymentSensor sen : dep.getDataQueryDeploymentSensorList()) {
                        // The key is deviceSerial:sensorSerial, for example D1:S7; a key repeated
                        // by a later deployment is overwritten with that deployment.
                        String sensorID = dep.getDeployment().getDeviceId().getSerialNumber() + ":" + sen.getSensor().getSerialNumber();
                        sensorDeploymentMap.put(sensorID, dep.getDeployment());
                    }
                }

            }
            if (sensorDeploymentMap.isEmpty()) {
                throw new RuntimeException("No sensors found in data query");
            }
        } else {
            throw new RuntimeException("No deployments found in data query");
        }
    }

    /**
     * Reads queryTimezone, so it must run after that field is set.
     */
    private void createCustomTimeZone() {
        Long earliestReadingTime = getEarliestTime();
        customTimezone = new CustomTimeZone(queryTimezone, earliestReadingTime);
    }

    public Long getEarliestTime() {
        return earliestTime;
    }

}
