/*
 * Turns result-set rows into FawnObservation objects, one per station and timestamp, with
 * temperature, wind and rain converted to US units. generateJson reads rows in order, drops sensor
 * ids missing from the sensorDeploymentMap built by the JsonGenerator constructor, merges each
 * timestamp's readings per station, and flushes that group to the result list when the timestamp
 * changes. Sensor entities are fetched once per serial number and cached for the call, and
 * convertToUs wraps the unit converters.
 */
package com.quanora.datadelivery.json;

import com.quanora.aurora.entity.Sensors;
import com.quanora.aurora.entity.datadelivery.DataQuery;
import com.quanora.aurora.entity.datadelivery.ExportPreference;
import com.quanora.aurora.entity.manager.SensorsFacade;
import com.quanora.datadelivery.file.TooManyQueryRowsException;
import com.quanora.measurement.UnitType;
import com.quanora.webservices.api.v2.FawnObservation;
import com.quanora.xfer.unitconversion.UnitConverterFactory;
import com.quanora.xfer.unitconversion.converter.UnitConverter;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class FawnGenerator extends JsonGenerator {

    private Logger log = Logger.getLogger(FawnGenerator.class);

    /**
     * Always passes true for useCustomNumberFormat; the super constructor builds
     * sensorDeploymentMap and throws a RuntimeException if the query has no deployments or no
     * sensors.
     */
    public FawnGenerator(DataQuery query, ExportPreference exportPreferences, ResultSet resultSet, UnitType unitType, long maxQueryRows) throws IOException, SQLException, TooManyQueryRowsException {
        super(query, exportPreferences, resultSet, true, unitType, maxQueryRows);
        init();
    }

    private void init() throws IOException {
    }

    /**
     * Parse data from the result set, and add the data to the FawnObservation
     * object in the appropriate place
     * 
     * @return a list of FawnObservation objects
     */
    @Override
    public List<FawnObservation> generateJson() {
        SimpleDateFormat fawnDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<FawnObservation> results = new ArrayList<FawnObservation>();
        Map<String, FawnObservation> timestampObsMap = new HashMap<String, FawnObservation>();
        // Caches SensorsFacade lookups by sensor serial so each serial is fetched at most once per
        // call.
        Map<String, Sensors> sensMap = new HashMap<String, Sensors>();
        Long obsTime = null;
        String sensorId = null;
        String dateTime = null;
        Calendar cal = Calendar.getInstance();
        String stationId = null;
        SensorsFacade sf = new SensorsFacade();
        Sensors sensor;
        FawnObservation obs = null;
        UnitConverter tempUnitConv;
        UnitConverter windUnitConv;
        UnitConverter rainUnitConv;

        try {
            tempUnitConv = UnitConverterFactory.createUnitConverter("Temperature");
            windUnitConv = UnitConverterFactory.createUnitConverter("Wind Speed");
            rainUnitConv = UnitConverterFactory.createUnitConverter("Rain");
        } catch (Exception e) {
            log.error("Exception creating unit converter.", e);
            throw e;
        }

        try {
            while (resultSet.next()) {
                sensorId = resultSet.getString("sensor_id");
                // Statistics rows (keys with a max/min/avg/std suffix) have no FAWN field.
                if (!sensorDeploymentMap.containsKey(sensorId))
                    continue;
                // Rows must arrive grouped by timestamp, since a group ends only when the value
                // differs from the previous kept row; interleaved timestamps would give one
                // station several observations for the same time.
                if (obsTime == null || obsTime != resultSet.getLong("timestamp")) {
                    if (timestampObsMap.size() > 0) {
                        // Flushes the previous group; HashMap iteration leaves the stations within
                        // one timestamp in no fixed order.
                        for (FawnObservation o : timestampObsMap.values()) {
                            results.add(o);
                        }
                    }
                    // The time zone comes from the deployment of the first row of each timestamp.
                    String timeZone = sensorDeploymentMap.get(sensorId).getTimeZone();
                    timestampObsMap = new HashMap<String, FawnObservation>();
                    obsTime = resultSet.getLong("timestamp");
                    cal.setTime(new Date(obsTime));
                    // A fixed hour shift is applied rather than the zone's rules, and the result
                    // is formatted in the JVM default zone, so an instant shown as 12:00 becomes
                    // 07:00 for zones ending in New_York and 06:00 for all others.
                    if (timeZone.endsWith("New_York")) {
                        cal.add(Calendar.HOUR_OF_DAY, -5);
                    } else {
                        cal.add(Calendar.HOUR_OF_DAY, -6);
                    }

                    dateTime = fawnDateFormat.format(cal.getTime());
                }

                // Splits the id into device serial, used as the station id, and sensor serial, so
                // "D1:S7" gives station D1 and sensor S7.
                String devSensSn[] = sensorId.split(":");
                stationId = devSensSn[0];

                if (timestampObsMap.containsKey(stationId))
                    obs = timestampObsMap.get(stationId);
                else {
                    // A new observation carries the current group's dateTime and is only stored by
                    // the put at the end of the loop body.
                    obs = new FawnObservation();
                    obs.setStationId(stationId);
                    obs.setDateTime(dateTime);
                }

                if (sensMap.containsKey(devSensSn[1])) {
                    sensor = sensMap.get(devSensSn[1]);
                } else {
                    sensor = sf.findBySerialNumber(devSensSn[1]);
                    sensMap.put(devSensSn[1], sensor);
                }

                // A null measurement type fills no field but still stores the observation;
                // Temperature, Dew Point (into the wet-bulb field), Wind Speed and Rain are
                // converted, while RH and Wind Direction keep the raw string value.
                if (sensor.getMeasurementType() != null) {
                    if (sensor.getMeasurementType().equals("Temperature"))
                        obs.setDryBulbAirTemp(convertToUs(tempUnitConv, resultSet.getDouble("value")).toString());

                    else if (sensor.getMeasurementType().equals("Dew Point"))
                        obs.setWetBulbAirTemp(convertToUs(tempUnitConv, resultSet.getDouble("value")).toString());

                    else if (sensor.getMeasurementType().equals("RH"))
                        obs.setHumidity(resultSet.getString("value"));

                    else if (sensor.getMeasurementType().equals("Wind Speed"))
                        obs.setWindSpeed(convertToUs(windUnitConv, resultSet.getDouble("value")).toString());

                    else if (sensor.getMeasurementType().equals("Wind Direction"))
                        obs.setWindDirection(resultSet.getString("value"));

                    else if (sensor.getMeasurementType().equals("Rain"))
                        obs.setRainfall(convertToUs(rainUnitConv, resultSet.getDouble("value")).toString());

                    else
                        continue; // unsupported measurement types are not recorded
                }
                // Skipped only by the continue for unsupported types, so a station first seen
                // through such a row gets no observation from that row.
                timestampObsMap.put(stationId, obs);
            }

        } catch (Exception e) {
            // Failures from lookups, conversions or the result set are logged and rethrown
            // unchecked with the cause attached, discarding the observations built so far.
            log.error("Exception reading data.", e);
            throw new RuntimeException("Exception reading data: " + e.getMessage(), e);
        }

        // The last group is never flushed inside the loop, so it is added here; a result set with
        // no kept rows gives an empty list.
        if (timestampObsMap.size() > 0) {
            for (FawnObservation o : timestampObsMap.values()) {
                results.add(o);
            }
        }
        return results;
    }

    /**
     * Returns -888.88 unchanged and passes any other value to convertToDefaultUS; the Double is
     * unboxed, so == compares numerically.
     */
    private Double convertToUs(UnitConverter unitConverter, Double siValue) {
        Double usValue;
        if (siValue == -888.88)
            usValue = siValue; // Convert not needed
        else
            usValue = unitConverter.convertToDefaultUS(siValue);

        return usValue;
    }

}
