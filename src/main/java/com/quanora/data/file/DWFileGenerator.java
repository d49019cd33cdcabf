/*
 * Builds the shared state for writing a data export file and turns a query ResultSet into flat
 * reading rows. The constructor creates the per-user output directory, then a custom time zone,
 * the date formatters that depend on it, the per-sensor series descriptors (column index, unit,
 * number format, merge parent) and, when events are supplied, the event descriptors. Readers then
 * call getNextReading repeatedly. Each call advances the shared ResultSet, resolves the row into
 * an Observation and flattens it into a 12-slot string array. Sensor rows also update the
 * earliest, latest and per-sensor latest times exposed by the getters. Construction must finish
 * before reading, because observation building looks sensors up in sensorSeriesInfoMap.
 */
package com.quanora.data.file;

import com.quanora.aurora.entity.UserPreferences;
import com.quanora.aurora.entity.datadelivery.DataQuery;
import com.quanora.aurora.entity.datadelivery.ExportPreference;
import com.quanora.aurora.util.user.UserPrefUtilities;
import com.quanora.data.DWEventTypeInfo;
import com.quanora.data.DWSensor;
import com.quanora.data.DWSeriesInfo;
import com.quanora.datadelivery.file.CustomTimeZone;
import com.quanora.datadelivery.file.TooManyQueryRowsException;
import com.quanora.dw.entity.Event;
import com.quanora.dw.entity.EventType;
import com.quanora.dw.entity.LoggerConfig;
import com.quanora.dw.entity.MeasurementType;
import com.quanora.dw.entity.Observation;
import com.quanora.dw.entity.Product;
import com.quanora.dw.entity.Sensor;
import com.quanora.dw.entity.UnitOfMeasure;
import com.quanora.dw.entity.manager.EventTypeFacade;
import com.quanora.dw.entity.manager.LoggerConfigFacade;
import com.quanora.dw.entity.manager.SensorFacade;
import com.quanora.measurement.Measurement;
import com.quanora.measurement.MeasurementFactory;
import com.quanora.measurement.UnitType;
import com.quanora.xfer.precision.PrecisionUtilities;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Logger;

abstract public class DWFileGenerator implements AuroraFileGenerator {
    protected File file;
    protected DataQuery query;
    /**
     * Set in the constructor as DATA_FILE_DIR + "/user" + user id; for user id 42 on the default
     * Linux path this is "/query_export_files/user42".
     */
    protected final String USER_DATA_FILE_DIR;

    /**
     * All three formatters that the constructor builds are given customTimezone, so dates, times
     * and combined stamps agree on one offset.
     */
    protected SimpleDateFormat dateFormatter;
    protected SimpleDateFormat timeFormatter;
    protected SimpleDateFormat dateTimeFormatter;
    protected SimpleDateFormat filenameDateFormatter;

    /**
     * Deduplicates MeasurementType objects by key, so every series whose unit has the same
     * measurement type key shares the first instance seen.
     */
    protected Map<Integer, MeasurementType> measurementMap = new HashMap<Integer, MeasurementType>();
    protected Map<Integer, UnitOfMeasure> uomMap = new HashMap<Integer, UnitOfMeasure>();
    /**
     * Filled lazily in getObservationFromResultSet, so each event type key is fetched through the
     * facade at most once per generator.
     */
    protected Map<Integer, EventType> eventTypeMap = new HashMap<Integer, EventType>();
    /**
     * Filled lazily for event-only rows, so each logger config key is fetched at most once per
     * generator.
     */
    protected Map<Integer, LoggerConfig> loggerConfigMap = new HashMap<Integer, LoggerConfig>();

    protected UnitType unitType;
    protected ResultSet resultSet;
    /**
     * Keyed by sensor key; holds one descriptor for each non EXT-ANALOG sensor, and the first
     * descriptor stored for a key is kept.
     */
    protected Map<Integer, DWSeriesInfo> sensorSeriesInfoMap = new HashMap<Integer, DWSeriesInfo>();
    /**
     * Kept in the same order as the events passed to the constructor; merged entries point back to
     * a parent by its position among non-merged events.
     */
    protected List<DWEventTypeInfo> eventInfos = new ArrayList<DWEventTypeInfo>();
    /**
     * False only when the query's file format is exactly "hwcsv", which switches createSeriesInfo
     * to the hwcsv formatting rules.
     */
    private boolean useCustomNumberFormat;

    private Logger log = Logger.getLogger(DWFileGenerator.class);
    /**
     * Counts every row advanced by getNextReading, including rows later skipped for an unknown
     * measurement type.
     */
    private long numQueryResultRows;
    /**
     * Keyed by the sensor's id as a string, not by its sensor key, and holds the greatest
     * measurement time seen for that sensor.
     */
    private Map<String, Long> latestSensorMeasurementTimes;
    /**
     * Both stay null until the first sensor row is read, since only updateSensorTimestamp sets
     * them.
     */
    private Long earliestTime;
    private Long latestTime;
    protected final long maxQueryRows;
    private TimeZone customTimezone;
    private TimeZone queryTimezone;
    /**
     * Field initializers run before the constructor body, so this is ready when the directories
     * are created. The "datafiledir" system property wins. Otherwise an OS name containing neither
     * "mac" nor "win" gives "/query_export_files", and other systems get the user's home plus
     * "/CustomDataExport".
     */
    protected final String DATA_FILE_DIR =  System.getProperty("datafiledir",
            (!System.getProperty("os.name").toLowerCase().contains("mac") && !System.getProperty("os.name").toLowerCase().contains("win"))
                    ? "/query_export_files" : System.getProperty("user.home")+"/CustomDataExport");
    protected ExportPreference exportPreferences;

    /**
     * Orders series for column assignment. When both preferred sequence numbers are at least
     * DEFAULT_EXPORT_SEQUENCE_COLUMN (999), it orders by sensor key in descending order; otherwise
     * it orders by sequence number in ascending order. Example: 3 vs 999 gives -1, so an
     * explicitly ordered series comes first. 1000 vs 999 falls to the sensor-key branch. Equal
     * numbers below 999 give 0, and the stable Collections.sort then keeps the map's iteration
     * order.
     */
    private class ColumnComparator implements Comparator<DWSeriesInfo> {
        public int compare(DWSeriesInfo series1, DWSeriesInfo series2) {
            int seqNum1 = series1.getPreferredExportSequenceNumber();
            int seqNum2 = series2.getPreferredExportSequenceNumber();
            if (seqNum1 >= DEFAULT_EXPORT_SEQUENCE_COLUMN && seqNum2 >= DEFAULT_EXPORT_SEQUENCE_COLUMN) {
                return series2.getSensor().getSensorKey().compareTo(series1.getSensor().getSensorKey());
            }
            else if (seqNum1 > seqNum2) {
                return 1;
            }
            else if (seqNum1 < seqNum2) {
                return -1;
            } else {
                return 0;
            }
        }
        public boolean equals(Object obj1) {
            return super.equals(obj1);
        }
    }

    public DWFileGenerator(DataQuery query, ExportPreference exportPreferences, ResultSet resultSet, UnitType unitType, long maxQueryRows, HashMap sensorMap, List<Event> eventTypes)
            throws TooManyQueryRowsException, IOException {
        this.exportPreferences = exportPreferences;
        this.maxQueryRows = maxQueryRows;
        this.unitType = unitType;
        this.query = query;
        this.resultSet = resultSet;
        // TimeZone.getTimeZone returns GMT for an ID it does not recognise; createCustomTimeZone
        // reads this field, so it must be set first.
        queryTimezone = TimeZone.getTimeZone(query.getTimezone());
        useCustomNumberFormat = !query.getFileFormat().getFileFormat().equals("hwcsv");

        latestSensorMeasurementTimes = new HashMap<String, Long>();
        // The name is built before either directory exists; the checks below create the base
        // directory first and then the user directory.
        USER_DATA_FILE_DIR = DATA_FILE_DIR + "/user" + exportPreferences.getUser().getId();
        File dataFileDir = new File(DATA_FILE_DIR);
        // mkdir creates only the last path element, so the parent of DATA_FILE_DIR must already
        // exist. When creation fails the constructor stops with an IOException.
        if (!(dataFileDir.exists()) && !(dataFileDir.mkdir())) {
            throw new IOException("Could not create data file directory: " + DATA_FILE_DIR);
        }
        File userFileDir = new File(USER_DATA_FILE_DIR);
        if (!(userFileDir.exists()) && !(userFileDir.mkdir())) {
            throw new IOException("Could not create user data file directory: " + USER_DATA_FILE_DIR);
        }
        // Must run before createDateFormatters, which gives every formatter customTimezone;
        // reversing the two calls would give the formatters a null zone.
        createCustomTimeZone();
        createDateFormatters();
        // The raw sensorMap is treated as a map from Integer to DWSensor; an entry of another type
        // fails inside buildSensorSeriesInfoMap and comes back as a RuntimeException.
        buildSensorSeriesInfoMap(sensorMap);
        // should only create event columns if user supplies events to the data query
        if (eventTypes != null && !eventTypes.isEmpty()) {
            buildEventTypeInfos(eventTypes);
        }
    }

    /**
     * Replaces each space in the preferred date pattern with the preferred separator. For example,
     * "MM dd yyyy" with "/" becomes "MM/dd/yyyy". Any time preference other than exactly "24H"
     * gives the 12-hour pattern with an AM/PM marker. The combined formatter joins the two
     * patterns with a single space.
     */
    private void createDateFormatters() {
        String dateFormat = exportPreferences.getDateFormat().replace(" ", exportPreferences.getDateSeparator());
        String timeFormat = null;
        if (exportPreferences.getTimeFormat().equals("24H")) {
            timeFormat = "HH:mm:ss";
        } else {
            timeFormat = "hh:mm:ss a";
        }

        dateFormatter = new SimpleDateFormat(dateFormat);
        dateFormatter.setTimeZone(customTimezone);
        timeFormatter = new SimpleDateFormat(timeFormat);
        timeFormatter.setTimeZone(customTimezone);
        dateTimeFormatter = new SimpleDateFormat(dateFormat + " " + timeFormat);
        dateTimeFormatter.setTimeZone(customTimezone);
    }

    public SimpleDateFormat getDateFormat() {
        return dateFormatter;
    }

    public SimpleDateFormat getTimeFormat() {
        return timeFormatter;
    }

    public SimpleDateFormat getDateTimeFormat() {
        return dateTimeFormatter;
    }

    /**
     * Chooses one of three shapes. A positive sensor_key gives a sensor reading, which may also
     * carry an event type. Failing that, a positive event_type_key gives an event-only row with
     * its logger config. Otherwise only the time is set. The facades are created on each call but
     * queried only on a cache miss, and a sensor missing from sensorSeriesInfoMap is fetched again
     * on every row because it is not stored back.
     */
    public Observation getObservationFromResultSet(ResultSet rs) throws SQLException {
        SensorFacade sf = new SensorFacade();
        EventTypeFacade ef = new EventTypeFacade();
        LoggerConfigFacade lcf = new LoggerConfigFacade();

        Observation obs = new Observation();

        Timestamp timestamp = rs.getTimestamp("measurement_time");
        if (timestamp != null) {
            obs.setMeasurementTime(new Date(timestamp.getTime()));
        }

        // getInt returns 0 for SQL NULL, so a missing sensor key falls through to the event
        // branch.
        if (rs.getInt("sensor_key")>0) {
            Sensor s;
            if (sensorSeriesInfoMap.containsKey(rs.getInt("sensor_key"))) {
                s = sensorSeriesInfoMap.get(rs.getInt("sensor_key")).getSensor();
            }
            else {
                log.debug("No series info Found for key "+rs.getInt("sensor_key"));
                //TODO: consider passing the set of sensors in to the file generator so we don't do the query here
                s = sf.findBySensorKey(rs.getInt("sensor_key"));
            }

            obs.setSensor(s);
            // Only sensor rows feed the time statistics; this branch needs a non-null
            // measurement_time because its millis are read here.
            updateSensorTimestamp(s.getId().toString(), timestamp.getTime());
            obs.setLoggerConfigKey(s.getLoggerConfig());
            obs.setMeasurementType(s.getMeasurementType());

            obs.setSiUnit(s.getSiUnit());
            obs.setSiValue(rs.getDouble("si_value"));

            obs.setUsUnit(s.getUsUnit());
            obs.setUsValue(rs.getDouble("us_value"));

            obs.setScaledUnit(s.getScaledUnit());
            obs.setScaledValue(rs.getDouble("scaled_value"));

            // A sensor row can carry an event type as well; the event value is then the fixed text
            // "Logged".
            Integer eventTypeKey = rs.getInt("event_type_key");
            if (eventTypeKey != null && eventTypeKey>0) {
                EventType eventType;
                if (eventTypeMap.containsKey(eventTypeKey)) {
                    eventType = eventTypeMap.get(eventTypeKey);
                } else {
                    eventType = ef.findByEventTypeKey(eventTypeKey);
                    eventTypeMap.put(eventTypeKey, eventType);
                }
                obs.setEventType(eventType);
                obs.setEventValue("Logged");
            }
        } else if (rs.getInt("event_type_key")>0) {
            Integer eventTypeKey = rs.getInt("event_type_key");
            if (eventTypeKey != null && eventTypeKey>0) {
                EventType eventType;
                if (eventTypeMap.containsKey(eventTypeKey)) {
                    eventType = eventTypeMap.get(eventTypeKey);
                } else {
                    eventType = ef.findByEventTypeKey(eventTypeKey);
                    eventTypeMap.put(eventTypeKey, eventType);
                }
                obs.setEventType(eventType);
                obs.setEventValue("Logged");
            }

            Integer loggerConfigKey = rs.getInt("logger_config_key");
            if (loggerConfigKey != null && loggerConfigKey > 0) {
                // load each logger config only once
                LoggerConfig loggerConfig;
                if (loggerConfigMap.containsKey(loggerConfigKey)) {
                    loggerConfig = loggerConfigMap.get(loggerConfigKey);
                } else {
                    loggerConfig = lcf.findByLoggerConfigKey(loggerConfigKey);
                    loggerConfigMap.put(loggerConfigKey, loggerConfig);
                }
                obs.setLoggerConfigKey(loggerConfig);
            }
        }

        return obs;
    }

    /**
     * Returns null once the ResultSet is exhausted. Otherwise the slots are: 0 sensor key, 1 epoch
     * millis, 2 measurement type name, 3 SI unit, 4 SI value, 5 US unit, 6 US value, 7 scaled
     * unit, 8 scaled value, 9 event type key, 10 event value, 11 logger config key. Slots with no
     * data stay null.
     */
    String[] getNextReading() throws TooManyQueryRowsException {
        try {
            if (!resultSet.next()) {
                return null;
            }
            // The counter rises before the check, so exactly maxQueryRows rows pass. With a
            // maximum of 1000, the 1001st row throws TooManyQueryRowsException.
            numQueryResultRows++;
            if (numQueryResultRows > maxQueryRows) {
                log.info("too many results, max is " + maxQueryRows);
                throw new TooManyQueryRowsException(query, maxQueryRows);
            }

            Observation o = getObservationFromResultSet(resultSet);
            String[] row = new String[12];
            if (o.getSensor()!=null) {
                row[0] = o.getSensor().getSensorKey().toString();
            }
            // Every returned row needs a measurement time, because its millis are always written
            // here.
            row[1] = Long.toString(o.getMeasurementTime().getTime());
            if (o.getMeasurementType()!=null) {
                row[2] = o.getMeasurementType().getMeasurementTypeName();
            }
            if (o.getSiUnit()!=null) {
                row[3] = o.getSiUnit().getUnitOfMeasure();
            }
            if (o.getSiValue()!=null) {
                row[4] = Double.toString(o.getSiValue());
            }
            UnitOfMeasure uom = o.getUsUnit();
            if (uom!=null) {
                row[5] = uom.getUnitOfMeasure();
                row[6] = Double.toString(o.getUsValue());
            }
            uom = o.getScaledUnit();
            if (uom!=null) {
                row[7] = uom.getUnitOfMeasure();
                row[8] = Double.toString(o.getScaledValue());

            }
            // Slot 10 holds a number only for event types that have a value; for others it holds
            // the event value text, such as "Logged".
            if (o.getEventType()!=null) {
                row[9] = o.getEventType().getEventTypeKey().toString();
                if (o.getEventType().hasValue()) {
                    // These checks run in sequence, so a scaled value, when the sensor has a scaled
                    // unit, overrides the SI or US value picked before it (the scaled value is
                    // read as 0 when the column is null, so it is never null itself).
                    if (unitType == UnitType.SI && o.getSiValue()!=null ) {
                        row[10] = Double.toString(o.getSiValue());
                    } if (unitType == UnitType.US && o.getUsValue()!=null) {
                        row[10] = Double.toString(o.getUsValue());
                    }
                    if (o.getScaledUnit()!=null) {
                        row[10] = Double.toString(o.getScaledValue() ) ;
                    }
                }
                else {
                    row[10] = o.getEventValue();
                }
            }
            if (o.getLoggerConfig() != null) {
                row[11] = o.getLoggerConfig().getLoggerConfigKey().toString();
            }
            // Rows whose type name is "unknown" in any case are dropped by reading the next row
            // recursively. Each skipped row adds a stack frame and still counts toward
            // maxQueryRows. A row with no measurement type keeps a null name and is returned.
            if ("unknown".equalsIgnoreCase(row[2])) {
                log.error("Error, unknown meas type, skipping reading");
                return getNextReading();
            }
            return row;
        } catch (SQLException se) {
            // SQL failures are logged and rethrown unchecked, so callers only declare
            // TooManyQueryRowsException.
            log.error("IOException while initializing data: "+se.getMessage(), se);
            throw new RuntimeException("SQLException while initializing data: "+se.getMessage(), se);
        }
    }

    /**
     * The seed is the query start date in millis, falling back to the end date when no start date
     * is set. One of the two must be non-null. The seed and the query's zone are handed to
     * CustomTimeZone, and the result becomes the zone of every formatter.
     */
    private void createCustomTimeZone() {
        Long timeZoneSeed = -1L;
        Date toDate = DWSeriesHelper.getEndDate(query);
        Date fromDate = DWSeriesHelper.getStartDate(query);
        if (fromDate != null) {
            timeZoneSeed = fromDate.getTime();
        } else {
            timeZoneSeed = toDate.getTime();
        }
        customTimezone = new CustomTimeZone(queryTimezone, timeZoneSeed);
    }

    /**
     * Keeps an overall minimum and maximum and a per-sensor maximum. Example: sensor "7" read at
     * 500, 300 and then 700 leaves earliestTime 300, latestTime 700 and {"7": 700}.
     */
    protected void updateSensorTimestamp(String sensorId, long timestamp) {
        //overall earliest and latest
        if (earliestTime==null || timestamp<earliestTime) {
            earliestTime = timestamp;
        }
        if (latestTime==null || timestamp>latestTime) {
            latestTime = timestamp;
        }
        // per time series latest
        if (!latestSensorMeasurementTimes.containsKey(sensorId)) {
            latestSensorMeasurementTimes.put(sensorId, timestamp);
            return;
        }
        long currentTimestamp = latestSensorMeasurementTimes.get(sensorId);
        if (timestamp > currentTimestamp) {
            latestSensorMeasurementTimes.put(sensorId, timestamp);
        }
    }

    protected long getNumQueryResultRows() {
        return numQueryResultRows;
    }

    /**
     * Drops sensors whose trimmed product code is EXT-ANALOG, sorts the rest with ColumnComparator
     * and then walks them in that order. Column indexes 0, 1, 2 and so on go only to non-merged
     * series. Example: sorted A, B, C where B shares A's merge label gives A index 0, B merged
     * with parent A's sensor key and no index of its own, and C index 1. Any failure is rethrown
     * as a RuntimeException.
     */
    private void buildSensorSeriesInfoMap(HashMap<Integer, DWSensor> sensorMap) {
        log.debug("Building series info map.");
        try {
            List<DWSeriesInfo> seriesList = new LinkedList<DWSeriesInfo>();
            for(Map.Entry<Integer, DWSensor> entry : sensorMap.entrySet()) {
                Sensor sensor = entry.getValue().getSensor();
                // EXT-ANALOG sensors are left out of the file series
                if (!sensor.getProduct().getProductCode().trim().equals("EXT-ANALOG")) {
                    seriesList.add(createSeriesInfo(entry.getValue()));
                }
            }
            Collections.sort(seriesList, new ColumnComparator());
            int sequenceNum = -1;
            Map<String, Integer> mergeLabels = new HashMap<String, Integer>();
            for (DWSeriesInfo seriesInfo : seriesList) {
                Sensor currentSensor = seriesInfo.getSensor();

                // Merging happens only when the query's flag is exactly 1. The first series in
                // sort order with a given label becomes the parent of the later ones.
                if (query.getMergeLikeSensors() == 1) {
                    // merge sensor series
                    String key = composeMergeLabel(currentSensor);
                    if (!mergeLabels.containsKey(key)) {
                        mergeLabels.put(key, currentSensor.getSensorKey());
                    } else {
                        Integer parentSensorKey = mergeLabels.get(key);
                        seriesInfo.setMerge(true);
                        seriesInfo.setMergeParent(parentSensorKey);
                    }
                }

                // A sensor key already present keeps its first descriptor; the repeat neither
                // takes a column index nor replaces the map entry.
                if (!sensorSeriesInfoMap.containsKey(currentSensor.getSensorKey())) {
                    if (!seriesInfo.isMerge()) {
                        sequenceNum++;
                        seriesInfo.setColumnIndex(sequenceNum);
                    }
                    sensorSeriesInfoMap.put(currentSensor.getSensorKey(), seriesInfo);
                }

            }
        } catch (Exception e) {
            log.error("Error building series info map: "+e.getMessage(), e);
            throw new RuntimeException("Error building series info map: "+e.getMessage(), e);
        }
        log.debug("Found " + sensorSeriesInfoMap.size() +" Series");
    }

    /**
     * The unit is the scaled unit when the sensor is scaled and has one, else the US or SI unit
     * per unitType, else the sensor's default unit. The measurement type comes from that unit. The
     * Measurement's unit index is the preferred US index only for non-scaled sensors in US mode;
     * otherwise it is 0.
     */
    private DWSeriesInfo createSeriesInfo(DWSensor s) {
        DWSeriesInfo seriesInfo = new DWSeriesInfo();
        seriesInfo.setSensor(s.getSensor());
        //get unit of measure preference
        UnitOfMeasure uom = null;
        if (s.getSensor().isScaled() && s.getSensor().getScaledUnit()!=null) {
            uom = s.getSensor().getScaledUnit();
        } else if (unitType == UnitType.US) {
            uom = s.getSensor().getUsUnit();
        } else {
            uom = s.getSensor().getSiUnit();
        }
        if (uom == null) {
            uom = s.getSensor().getDefaultUnit();
        }
        seriesInfo.setUnitOfMeasure(uom);
        MeasurementType mt = uom.getMeasurementType();
        Integer mt_key = mt.getMeasurementTypeKey();
        if (measurementMap.containsKey(mt_key)) {
            mt = measurementMap.get(mt_key);
        } else {
            measurementMap.put(mt.getMeasurementTypeKey(), mt);
        }
        seriesInfo.setMeasurementType(mt);
        seriesInfo.setPreferredExportSequenceNumber(s.getColumnOrder());

        // stats indicator
        Integer statsId = s.getSensor().getDataTypeId();
        // Data type ids outside 1–5 leave the stats indicator null.
        seriesInfo.setStatsIndicator(StatsIndicator.getById(statsId));

        Measurement om = MeasurementFactory.createForDWSensor(s.getSensor());
        om.populate(s.getSensor());
        if (unitType == UnitType.US && (!s.getSensor().isScaled())) {
            om.setUnitIndex(om.getPrefUSUnitIndex());
        } else {
            om.setUnitIndex(0);
        }
        seriesInfo.setMeasurement(om);
        seriesInfo.setDataFormatter(PrecisionUtilities.createValuePattAndRoundingVal(s.getSensor().getSiPrecision(),
                s.getSensor().getUsPrecision()));
        // The precision follows the same unit choice made above. In the hwcsv branch, a scaled
        // sensor gets its scaled precision even when it has no scaled unit, and non-scaled sensors
        // get no custom format.
        if (useCustomNumberFormat) {
            int decPrecision = 0;
            if (s.getSensor().isScaled() && s.getSensor().getScaledUnit()!=null ) {
                decPrecision = s.getSensor().getScaledPrecision();
            } else if (unitType == UnitType.US) {
                decPrecision = s.getSensor().getUsPrecision();
            } else {
                decPrecision = s.getSensor().getSiPrecision();
            }
            seriesInfo.setCustomNumberFormat(createCustomDecimalFormat(decPrecision));
        } else {
            // create special scaled format for hwcsv version
            if (s.getSensor().isScaled()) {
                seriesInfo.setCustomNumberFormat(createHWCSVScaledDecimalFormat(s.getSensor().getScaledPrecision()));
            }
            // otherwise decimal formatter is not used
        }
        return seriesInfo;
    }

    /**
     * Uses the default locale's symbols and grouping with a fixed number of fraction digits. With
     * precision 2 in a US locale, 3.14159 prints as "3.14" and 1234.5 as "1,234.50".
     */
    private DecimalFormat createHWCSVScaledDecimalFormat(int decimalPrecision) {
        DecimalFormat nf = new DecimalFormat();
        nf.setMinimumFractionDigits(decimalPrecision);
        nf.setMaximumFractionDigits(decimalPrecision);
        return nf;
    }
    /**
     * Create a decimal formatter based on the user's number format preferences.
     */
    private DecimalFormat createCustomDecimalFormat(int decimalPrecision) {
        String positivePattern = exportPreferences.getPositiveNumberFormat();
        String negativePattern = exportPreferences.getNegativeNumberFormat();
        DecimalFormat nf = new DecimalFormat();

        // negative prefix/suffix
        if (negativePattern.equals("(###)")) {
            nf.setNegativePrefix("(");
            nf.setNegativeSuffix(")");
        } else if (negativePattern.equals("-###")) {
            // default negative prefix does not need to change
        } else if (negativePattern.equals("###-")) {
            nf.setNegativePrefix("");
            nf.setNegativeSuffix("-");
        } else {
            throw new RuntimeException("Unsupported negative number format: "+negativePattern);
        }

        // get symbols and customize based on pattern
        DecimalFormatSymbols s = nf.getDecimalFormatSymbols();
        // Each accepted positive pattern fixes both separators. For example, with "(###)",
        // "#.###,##" and precision 2, -1234.5 prints as "(1.234,50)".
        if (positivePattern.equals("#,###.##")) {
            //US format
            s.setDecimalSeparator('.');
            s.setGroupingSeparator(',');
        } else if (positivePattern.equals("# ###,##")) {
            s.setDecimalSeparator(',');
            s.setGroupingSeparator(' ');
        } else if (positivePattern.equals("#.###,##")) {
            s.setDecimalSeparator(',');
            s.setGroupingSeparator('.');
        } else if (positivePattern.equals("#.### ##")) {
            s.setDecimalSeparator(' ');
            s.setGroupingSeparator('.');
        } else {
            throw new RuntimeException("Unsupported positive number format: "+positivePattern);
        }
        // The minus sign only shows up with the "-###" choice, where the default negative prefix
        // is kept.
        s.setMinusSign('-');
        nf.setGroupingSize(3);

        // put everything together and return the formatter
        nf.setDecimalFormatSymbols(s);
        nf.setMinimumFractionDigits(decimalPrecision);
        nf.setMaximumFractionDigits(decimalPrecision);
        nf.setDecimalFormatSymbols(s);
        return nf;
    }

    /**
     * Joins eight values with "|": measurement type key, stats id, product key, device serial,
     * sensor serial, unit key, logger config label and sensor notes. Two sensors merge only when
     * all eight match. The unit here follows the query user's stored preference, read again on
     * each call, and not the generator's unitType, which the local variable shadows.
     */
    private String composeMergeLabel(Sensor sensor) {
        MeasurementType mt = null;

        UnitOfMeasure uom = null;

        //Get user's Unit Preferences
        UnitType unitType = UnitType.SI;
        UserPreferences unitPref = UserPrefUtilities.getUnitPreferenceForUser(query.getUser());
        String unitPrefString = unitPref.getPreferenceChoiceId().getPreferenceChoice();
        // Any preference other than "US", compared without regard to case, leaves the SI default
        // in place.
        if (unitPrefString.equalsIgnoreCase("US")) {
            unitType = UnitType.US;
        }

        //get unit of measure preference

        if (sensor.isScaled() && sensor.getScaledUnit()!=null) {
            uom = sensor.getScaledUnit();
        } else if (unitType == UnitType.US) {
            uom = sensor.getUsUnit();
        } else {
            uom = sensor.getSiUnit();
        }
        if (uom == null) {
            uom = sensor.getDefaultUnit();
        }
        mt = uom.getMeasurementType();

        // stats indicator
        Integer statsId = sensor.getDataTypeId();

        //build the merge key
        Product product = sensor.getProduct();
        String key = mt.getMeasurementTypeKey() + "|" + statsId + "|"+
                product.getProductKey() + "|" + sensor.getLoggerConfig().getDevice().getSerialNumber() + "|" + sensor.getSerialNumber() + "|"+
                uom.getUnitOfMeasureKey() + "|" + sensor.getLoggerConfig().getLabel() + "|" +
                sensor.getSensorNotes();
        return key;
    }

    /**
     * Build an info entry for each event, marking events with the same merge label
     * as merged into the first one when like sensors are merged.
     */
    private void buildEventTypeInfos(List<Event> eventTypes) {
        // Counts only non-merged events, so a merge parent is a position among parents. Example:
        // E1, E2, E3 with E3 matching E1 gives E1 position 0, E2 position 1, and E3 merged with
        // parent 0.
        int eventInfoCounter = 0;
        Map<String, Integer> mergeLabels = new HashMap<String, Integer>();
        for (Event event : eventTypes) {
            EventType eventType = event.getEventType();

            DWEventTypeInfo eventInfo = new DWEventTypeInfo();
            eventInfo.setEvent(event);
            // Only events that have a value get a unit. The unit kind follows the sensor's scaled
            // state but is read from the event, with the sensor's default unit as the fallback.
            if (eventType.hasValue()) {
                Sensor sensor = event.getSensor();

                UnitOfMeasure uom = null;
                if (sensor.isScaled() && sensor.getScaledUnit()!=null ) {
                    uom = event.getScaledUnit();
                } else if (unitType == UnitType.US) {
                    uom = event.getUsUnit();
                } else {
                    uom = event.getSiUnit();
                }
                if (uom == null) {
                    uom = sensor.getDefaultUnit();
                }
                eventInfo.setUnitOfMeasure(uom);
            }

            if (query.getMergeLikeSensors() == 1) {
                // merge like events
                String key = composeEventTypeMergeLabel(eventInfo);
                if (!mergeLabels.containsKey(key)) {
                    mergeLabels.put(key, eventInfoCounter);
                    eventInfoCounter++;
                } else {
                    Integer parentIndexKey = mergeLabels.get(key);
                    eventInfo.setMerge(true);
                    eventInfo.setMergeParent(parentIndexKey);
                }
            } else {
                eventInfoCounter++;
            }

            eventInfos.add(eventInfo);
        }
    }

    /**
     * Builds the event type name, device serial and logger config label, each followed by "|".
     * Events that have a value also add sensor serial, sensor notes and the unit display text, so
     * valued events from different sensors or units never share a label.
     */
    private String composeEventTypeMergeLabel(DWEventTypeInfo eventInfo) {
        Event event = eventInfo.getEvent();
        LoggerConfig config = event.getLoggerConfig();
        EventType eventType = event.getEventType();
        String uniqueLabel = eventType.getEventType() + "|" +
                config.getDevice().getSerialNumber() + "|" +
                config.getLabel() + "|";
        if (eventType.hasValue()) {
            Sensor sensor = event.getSensor();
            uniqueLabel += sensor.getSerialNumber() + "|" +
                    sensor.getSensorNotes() + "|" +
                    eventInfo.getUomDisplay();
        }
        return uniqueLabel;
    }

    /**
     * Returns the field itself, so callers see updates made by later getNextReading calls.
     */
    @Override
    public Map<String, Long> getLatestSensorMeasurementTimes() {
        return latestSensorMeasurementTimes;
    }

    @Override
    public Long getEarliestTime() {
        return earliestTime;
    }

    @Override
    public Long getLatestTime() {
        return latestTime;
    }

    @Override
    public TimeZone getCustomTimeZone() {
        return customTimezone;
    }

    /**
     * Maps stored data type ids 1–5 to a short marker, a label suffix with a leading space, and a
     * short name; NORMAL uses empty text for all three.
     */
    public enum StatsIndicator {
        NORMAL(1, "", "", ""),
        MINIMUM(2, "m", " Minimum", "Min"),
        MAXIMUM(3, "x", " Maximum", "Max"),
        AVERAGE(4, "A", " Average", "Avg"),
        STD_DEV(5, "S", " Standard Deviation", "Std Dev");
        private int value;
        private String shortChar;
        private String description;
        private String shortLabel;

        StatsIndicator(int value, String shortChar, String description, String shortLabel) {
            this.value = value;
            this.shortChar = shortChar;
            this.description = description;
            this.shortLabel = shortLabel;
        }

        /**
         * A linear search over the five constants that returns null for any id without a match,
         * such as 0 or 6.
         */
        public static StatsIndicator getById(int id) {
            for (StatsIndicator indicator : values()) {
                if (indicator.value == id) {
                    return indicator;
                }
            }
            return null;
        }

        public String getShortChar() {
            return shortChar;
        }

        public String getDescription() {
            return description;
        }

        public String getShortLabel() {
            return shortLabel;
        }

    }

    /**
     * ColumnComparator treats preferred sequence numbers at or above this value as unordered and
     * falls back to comparing sensor keys.
     */
    public static final int DEFAULT_EXPORT_SEQUENCE_COLUMN = 999;
    public static final char DEFAULT_DATA_SEPARATOR = ',';
}
