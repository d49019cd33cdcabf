/*
 * Turns a DataQuery into parameterised SQL over the observation table, runs it, and hands the
 * streamed rows to a file or JSON generator chosen by the query's file format. Each constructor
 * first maps every selected sensor key to its deployment. It then builds the sensor and time
 * conditions from that map, producing a count query and a data query that share one where text and
 * one ordered list of bound sensor ids. Each export runs the count first and throws
 * TooManyQueryRowsException when the count reaches MAX_QUERY_ROWS. Only after that does it run the
 * data query and pass its ResultSet on.
 */
package com.quanora.datadelivery;

import com.quanora.aurora.entity.Deployments;
import com.quanora.aurora.entity.DeviceSensors;
import com.quanora.aurora.entity.Sensors;
import com.quanora.aurora.entity.datadelivery.DataQuery;
import com.quanora.aurora.entity.datadelivery.DataQueryDeployment;
import com.quanora.aurora.entity.datadelivery.DataQueryDeploymentSensor;
import com.quanora.aurora.entity.datadelivery.DataQueryTimeType;
import com.quanora.aurora.entity.datadelivery.ExportPreference;
import com.quanora.aurora.util.sensor.SensorUtilities;
import com.quanora.data.AuroraQueryExecutor;
import com.quanora.datadelivery.file.CsvGenerator;
import com.quanora.datadelivery.file.ExcelGenerator;
import com.quanora.datadelivery.file.FileGenerator;
import com.quanora.datadelivery.file.HobowareCsvGenerator;
import com.quanora.datadelivery.file.TooManyQueryRowsException;
import com.quanora.datadelivery.json.FawnGenerator;
import com.quanora.datadelivery.json.JsonGenerator;
import com.quanora.measurement.UnitType;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class QueryExecutor implements AuroraQueryExecutor  {

    private Map<String, Deployments> sensorDeploymentMap = new HashMap<String, Deployments>();// key is "deviceSerial:sensorSerial" (optionally with a stats suffix), and value is Deployment.
    /**
     * Row ceiling used both as the SQL limit and as the count threshold. A count equal to it
     * already fails, so a successful export has at most MAX_QUERY_ROWS - 1 rows.
     */
    public final long MAX_QUERY_ROWS;
    /**
     * Set to the number of keys in sensorDeploymentMap, which is five per selected sensor. Only
     * the first constructor sets it, so it stays 0 after the new-data constructor.
     */
    private int sensorCount = 0;
    /**
     * Filled only by exportDataToFile from the count query; the JSON path leaves it at 0.
     */
    private int rowCount = 0;

    /**
     * Both statements are fixed at construction and place their placeholders in the same order, so
     * one sqlParameters list binds either of them.
     */
    private String countSql;
    private String sql;
    private List<String> sqlParameters = new ArrayList<String>(); // sensor ids bound to the placeholders of countSql and sql, in order
    private DataQuery query;
    /**
     * Kept after exportDataToFile so getFileGenerator can return the generator that wrote the
     * file; it is null until then.
     */
    private FileGenerator fileGenerator;
    private JsonGenerator jsonGenerator;
    
    private Logger log = Logger.getLogger(QueryExecutor.class);
    
    // Query Export File Types
    public static final String EXP_TYPE_CSV = "csv";          // CSV
    public static final String EXP_TYPE_HWCSV = "hwcsv";      // Hoboware-like CSV. 
    public static final String EXP_TYPE_XLSX = "xlsx";        // Excel
    public static final String EXP_TYPE_FAWN = "fawn";        // Fawn

    // Constructor
    public QueryExecutor(DataQuery query, long maxQueryRows) {
        MAX_QUERY_ROWS = maxQueryRows;
        this.query = query;
        if ( query == null ) {
            throw new RuntimeException("DataQuery is null");
        }

        log.debug("Building sensor deploymentMap");
        // The map must be built first, because both where-clause builders iterate its keys and
        // buildSensorWhereClause fills sqlParameters in that same iteration order.
        buildSensorDeploymentMap(query);
        log.debug("building sensor where clause");
        String sensorWhereClause = buildSensorWhereClause(query);
        log.debug("building time where clause");
        // The time condition holds literal epoch-millisecond values, not placeholders, so it adds
        // nothing to sqlParameters.
        String timeWhereClause =   buildTimeWhereClause(query);
        
        // build the where clause using sensor serial nums and time constraints
        // Row Count Sql
        StringBuilder countSqlBuilder = new StringBuilder("select count(id) as count from observation where ");
        countSqlBuilder.append(sensorWhereClause);
        countSqlBuilder.append(" and ");
        countSqlBuilder.append(timeWhereClause);

        // Data SQL
        StringBuilder sqlBuilder = new StringBuilder("select timestamp, sensor_id, measurement_type, uom, value from observation where ");
        sqlBuilder.append(sensorWhereClause);
        sqlBuilder.append(" and ");
        sqlBuilder.append(timeWhereClause);
        sqlBuilder.append(" order by timestamp");
        // Example: with maxQueryRows 500000 and one sensor, sql reads 'select ... where sensor_id
        // in (?,?,?,?,?) and timestamp > T order by timestamp limit 500000'.
        sqlBuilder.append(" limit ").append(MAX_QUERY_ROWS);
        countSql = countSqlBuilder.toString();
        sql = sqlBuilder.toString();
        log.debug("Sql is: " + sql);
    }

    // Constructor for an 'over the past' query that only fetches data newer than each sensor's last reading
    public QueryExecutor(DataQuery query, long maxQueryRows, Map<String, Long> sensorLastReadingTimes) {
        if ( query == null ) {
            throw new RuntimeException("DataQuery is null");
        }
        log.debug("Creating QueryExecutor for query named: " + query.getQueryName() + " queryId: " + query.getId());

        MAX_QUERY_ROWS = maxQueryRows;
        this.query = query;

        // Unlike the first constructor, no separate time clause is built here; each sensor key
        // gets its own time bound, and sensorCount is not set.
        buildSensorDeploymentMap(query);

        // build the where clause using sensor serial nums and time constraints
        String sensorAndTimeWhereClause =  buildOnlyNewDataWhereClause(query, sensorLastReadingTimes);
        // Row Count Sql
        StringBuilder countSqlBuilder = new StringBuilder("select count(id) as count from observation where ");
        // The count and data statements use the same where text, so the parameters added while
        // building it serve both.
        countSqlBuilder.append(sensorAndTimeWhereClause);

        // Data SQL
        StringBuilder sqlBuilder = new StringBuilder("select timestamp, sensor_id, measurement_type, uom, value from observation where ");
        sqlBuilder.append(sensorAndTimeWhereClause);
        sqlBuilder.append(" order by timestamp");
        sqlBuilder.append(" limit ").append(MAX_QUERY_ROWS);
        countSql = countSqlBuilder.toString();
        sql = sqlBuilder.toString();
    }

    @Override
    public File exportDataToFile(Connection conn, ExportPreference exportPreferences, UnitType unitType) throws TooManyQueryRowsException, IOException, SQLException {
    	log.debug("in exportDataToFile");

        PreparedStatement stmt = null;
        ResultSet rs = null;
        PreparedStatement countStmt = null;
        ResultSet countRs = null;
        
        try {
            log.debug("Creating sql statement");
            countStmt = conn.prepareStatement(countSql);
            // Both statements bind the same sqlParameters because their where text is identical.
            bindSqlParameters(countStmt);
            stmt = conn.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            bindSqlParameters(stmt);
            stmt.setFetchSize(Integer.MIN_VALUE); // to get large data streaming
           
            log.debug("executing sql");
            
            // The count runs before the data query, so an oversized result is refused before any
            // rows are streamed.
            countRs = countStmt.executeQuery();
            
            int rowCount = 0;
            // The loop keeps the last value read, or 0 if the count query returns no row.
            while(countRs.next()) {
            	rowCount = countRs.getInt(1);	
            }
            
            // Example: with MAX_QUERY_ROWS 1000, a count of 1000 throws and 999 proceeds. The
            // exception is not caught by the handlers below, so it reaches the caller after
            // finally closes the statements.
            if(rowCount >= MAX_QUERY_ROWS) {
            	log.info("too many results, max is " + MAX_QUERY_ROWS);
            	throw new TooManyQueryRowsException(query, MAX_QUERY_ROWS);
            }
            setRowCount(rowCount);
            
            rs = stmt.executeQuery();
            // Dispatches on the format string: csv, hwcsv and xlsx each get a generator that reads
            // the same streaming ResultSet. Any other value, including fawn, is rejected here.
            if(query.getFileFormat().getFileFormat().equals(EXP_TYPE_CSV)) {
            	log.debug("file type is csv, creating CsvGenerator");
                fileGenerator = new CsvGenerator(query, exportPreferences, rs, unitType, MAX_QUERY_ROWS);
            } else if(query.getFileFormat().getFileFormat().equals(EXP_TYPE_HWCSV)) {
                log.debug("file type is hwcsv, creating HobowareCsvGenerator");
                fileGenerator = new HobowareCsvGenerator(query, exportPreferences, rs, unitType, MAX_QUERY_ROWS);
            } else if(query.getFileFormat().getFileFormat().equals(EXP_TYPE_XLSX)) {
                log.debug("file type is Excel, creating ExcelGenerator");
                fileGenerator = new ExcelGenerator(query, exportPreferences, rs, unitType, MAX_QUERY_ROWS);
            } else {
            	throw new UnsupportedOperationException("Unsupported file format: " + query.getFileFormat().getFileFormat());
            }
            
            log.debug("Calling fileGenerator.generateFile()");
            // generateFile must read everything it needs from rs before it returns, because the
            // finally block closes rs and both statements right afterwards.
            return fileGenerator.generateFile();

        } catch (IOException e) {
            log.error("Error exporting data to file: " + e.getMessage(), e);
            throw new RuntimeException("Error exporting data to file: " + e.getMessage(), e);
        } catch (SQLException e) {
            log.error("Error exporting data to file: " + e.getMessage(), e);
            throw new RuntimeException("Error exporting data to file: " + e.getMessage(), e);
        } finally {
            try {
            	// If prepareStatement or binding fails, countRs is still null. The resulting
            	// NullPointerException is swallowed, and rs is then closed with the statements below.
            	countRs.close();
                if(rs != null)  
                	rs.close();
            } catch (Exception ignored) {
            }
            try {
                if(countStmt != null)
                    countStmt.close();
                if(stmt != null)
                    stmt.close();
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Returns an open streaming ResultSet whose statement the caller must close. The finally block
     * only closes the count result and statement.
     */
    private ResultSet executeQuery(Connection conn) throws TooManyQueryRowsException {
        PreparedStatement countStmt = null;
        PreparedStatement stmt = null;
        ResultSet countRs = null;
        try {
            log.debug("Creating sql statement");
            // Follows the same count-then-data sequence as exportDataToFile, but returns the open
            // data ResultSet instead of building a generator.
            countStmt = conn.prepareStatement(countSql);
            bindSqlParameters(countStmt);
            stmt = conn.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            bindSqlParameters(stmt);
            stmt.setFetchSize(Integer.MIN_VALUE); // to get large data streaming

            log.debug("executing sql");

            countRs = countStmt.executeQuery();

            int rowCount = 0;
            while(countRs.next()) {
                rowCount = countRs.getInt(1);
            }

            if(rowCount >= MAX_QUERY_ROWS) {
                log.info("too many results, max is " + MAX_QUERY_ROWS);
                // The data statement is closed here because the caller never receives it when the
                // limit is hit.
                stmt.close();
                throw new TooManyQueryRowsException(query, MAX_QUERY_ROWS);
            }

            // Only the count result and statement are closed in finally; the returned result set
            // keeps stmt open for the caller.
            return stmt.executeQuery();

        } catch (SQLException e) {
            log.error("Error exporting data to file: " + e.getMessage(), e);
            throw new RuntimeException("Error exporting data to file: " + e.getMessage(), e);
        } finally {
            try {
                countRs.close();
                countStmt.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Binds each stored sensor key as a string to placeholders 1..n in insertion order. That order
     * must match the order in which the where builders wrote their '?' markers. Example: with keys
     * A then A plus a stats suffix, they bind to 1 and 2.
     */
    private void bindSqlParameters(PreparedStatement ps) throws SQLException {
        for (int i = 0; i < sqlParameters.size(); i++) {
            ps.setString(i + 1, sqlParameters.get(i));
        }
    }

    /**
     * Runs the query through executeQuery and converts the rows with FawnGenerator, the only
     * format accepted here. An unsupported format is detected only after both queries have run.
     */
    public List exportDataToJson(Connection conn, ExportPreference exportPreferences, UnitType unitType) throws TooManyQueryRowsException, SQLException {
        log.debug("in exportDataToJson");
        ResultSet rs = null;

        try {
            rs = executeQuery(conn);

            if(query.getFileFormat().getFileFormat().equals(EXP_TYPE_FAWN)) {
                jsonGenerator = new FawnGenerator(query, exportPreferences, rs, unitType, MAX_QUERY_ROWS);
            } else {
                throw new UnsupportedOperationException("Unsupported file format: " + query.getFileFormat().getFileFormat());
            }

            log.debug("Calling jsonGenerator.generateFile()");
            return jsonGenerator.generateJson();

        } catch (IOException e) {
            log.error("Error exporting data to file: " + e.getMessage(), e);
            throw new RuntimeException("Error exporting data to file: " + e.getMessage(), e);
        } catch (SQLException e) {
            log.error("Error exporting data to file: " + e.getMessage(), e);
            throw new RuntimeException("Error exporting data to file: " + e.getMessage(), e);
        } finally {
            try {
                if(rs != null) {
                    // The statement is reached through rs because executeQuery returns only the
                    // result set, which leaves closing its statement to this caller.
                    rs.getStatement().close();
                    rs.close();
                }
            } catch (Exception ignored) {
            }
        }
    }


    /**
     * Fills sensorDeploymentMap from the query's deployments. For a deployment whose
     * getAllSensors() is 1, it first appends the device's remaining sensors to that deployment's
     * sensor list, which changes the query entity itself.
     */
    private void buildSensorDeploymentMap(DataQuery query) {
        // Build map of sensor id to its deployment
        if(query.getDataQueryDeploymentList() == null || query.getDataQueryDeploymentList().isEmpty()) {
            throw new RuntimeException("No deployments found in data query");
        }
        // Sequence numbers for appended sensors start at 100000 and keep counting across
        // deployments. Example: two sensors added to the first deployment get 100000 and 100001,
        // and the next deployment's first added sensor gets 100002.
        int sensorListCount = 100000;
        
        for(DataQueryDeployment dep: query.getDataQueryDeploymentList() ) {
            
            if(dep.getAllSensors() == 1) {
                // Need to update the sensor list when we add all sensors
                
                // get currently selected sensors
                Set<Sensors> sensorSet = new LinkedHashSet<Sensors>();
                Set<Sensors> deltaSensorSet = new LinkedHashSet<Sensors>();
                List<DeviceSensors> deviceSensors = dep.getDeployment().getDeviceId().getDeviceSensorsCollection();
                
                // existing sensor list 
                if(dep.getDataQueryDeploymentSensorList() != null) {
                    for(DataQueryDeploymentSensor s : dep.getDataQueryDeploymentSensorList()) {
                        sensorSet.add(s.getSensor());
                    }
                } else {
                    // A null list is replaced with an empty one so the appends below have a list
                    // to add to.
                    dep.setDataQueryDeploymentSensorList(new ArrayList<DataQueryDeploymentSensor>());
                }
                
                // Add sensors not in the existing list
                if(deviceSensors != null) {
                    
                    // active sensors first, then by sensor serial number
                    Collections.sort(deviceSensors, new Comparator<DeviceSensors>() {
                        @Override
                        public int compare(DeviceSensors d1, DeviceSensors d2) {
                            if (d1.isActive() == d2.isActive()) {
                                return d1.getSensorId().getSerialNumber().compareTo(d2.getSensorId().getSerialNumber());
                            }
                            if (d1.isActive()) {
                                return -1;
                            }
                            return 1;
                        }
                    });

                    for(DeviceSensors ds: deviceSensors) {
                        Sensors sensor = ds.getSensorId();
                        if(SensorUtilities.displayMeasurementType(sensor).equalsIgnoreCase("unknown"))
                            continue;  // not supported
                        // Membership uses Sensors equality, so a sensor that is already chosen
                        // keeps its existing entry and sequence number.
                        if(sensorSet.contains(sensor))
                            continue;  // already here
                        sensorSet.add(sensor);
                        deltaSensorSet.add(sensor);
                    }
                    // Only sensors new to this deployment get an entry, in the sorted order above.
                    for(Sensors sensor: deltaSensorSet) {
                        DataQueryDeploymentSensor sen = new DataQueryDeploymentSensor();
                        sen.setDataQueryDeploymentId(dep);
                        sen.setDeviceSerialNumber(dep.getDeployment().getDeviceId().getSerialNumber());
                        sen.setExportColumnSequenceNum(sensorListCount);
                        sen.setSensor(sensor);
                        dep.getDataQueryDeploymentSensorList().add(sen);
                        sensorListCount++;
                    }
                }
            }
            
            if(dep.getDataQueryDeploymentSensorList() != null) {
                for(DataQueryDeploymentSensor sen: dep.getDataQueryDeploymentSensorList()) {
                    // The key format is deviceSerial:sensorSerial, the same text
                    // SeriesInfo.getSensorKey builds. Each sensor is registered under five keys,
                    // the plain one plus one per stats suffix, and each key becomes its own bound
                    // sensor_id.
                    String sensorId =  dep.getDeployment().getDeviceId().getSerialNumber() + ":" +sen.getSensor().getSerialNumber();
                    String sensorIdMax = sensorId + FileGenerator.MAX_CHAR;
                    String sensorIdMin = sensorId + FileGenerator.MIN_CHAR;
                    String sensorIdAvg = sensorId + FileGenerator.AVG_CHAR;
                    String sensorIdStd = sensorId + FileGenerator.STD_CHAR;
                    // A key seen again, such as the same device and sensor in a later deployment,
                    // is overwritten. The later deployment wins, and no duplicate placeholder is
                    // produced.
                    sensorDeploymentMap.put(sensorId, dep.getDeployment());
                    sensorDeploymentMap.put(sensorIdMax, dep.getDeployment());
                    sensorDeploymentMap.put(sensorIdMin, dep.getDeployment());
                    sensorDeploymentMap.put(sensorIdAvg, dep.getDeployment());
                    sensorDeploymentMap.put(sensorIdStd, dep.getDeployment());
                }
            }
        }
        // Reached when every deployment had a null or empty list, or only sensors that were
        // skipped.
        if(sensorDeploymentMap.isEmpty()) {
            throw new RuntimeException("No sensors found in data query");
        }

    }

    /**
     * Builds one '(sensor_id=? AND timestamp > T)' group per map key, joins the groups with OR,
     * and adds each key to sqlParameters in the same order.
     */
    private String buildOnlyNewDataWhereClause(DataQuery query, Map<String, Long> sensorLastReadingTimes) {

        // Applies only to over the past Timerange Type
        if (!query.getTimeRangeTypeId().getValue().equals("over_the_past")) {
            throw new RuntimeException("Only over_the_past time queries are valid in this method: " + query.getTimeRangeTypeId().getValue());
        }
        // The default bound is the current instant minus the query's period.
        long defaultTimestamp = buildTimestampValueForTimeTypeAndValue( query.getTimeTypeId(), query.getTimeValue() );

        StringBuilder sb = new StringBuilder();
        for( String sensorId : sensorDeploymentMap.keySet() ) {                 
            // Determine correct timestamp for sensor
            long timestamp = defaultTimestamp;
            // Each key starts after its last reading time, but never earlier than the default
            // bound. Example: for 'over the past 2 days', a last reading 1 hour ago is used as is,
            // one 5 days ago is raised to now minus 2 days, and a key with no entry uses the
            // default.
            if ( sensorLastReadingTimes.containsKey( sensorId )) {
                timestamp = sensorLastReadingTimes.get(sensorId);
                if (timestamp < defaultTimestamp) {
                    timestamp = defaultTimestamp;
                }
            }
            // Now do the sql
            if (sb.length() > 0) {
                sb.append(" OR ");
            }
            sb.append("(");
            sb.append("sensor_id=?");
            sqlParameters.add(sensorId);
            sb.append(" AND ");
            // The timestamp is written as a literal number; only the sensor id is a placeholder.
            sb.append("timestamp > ").append(timestamp);
            sb.append(")");
        }
            return sb.toString();                
        }
    
    /**
     * Produces 'sensor_id in (?,?,...)' with one placeholder per map key and adds the keys to
     * sqlParameters in the same order. Example: one sensor gives five keys and 'sensor_id in
     * (?,?,?,?,?)'.
     */
    private String buildSensorWhereClause(DataQuery query) {
          StringBuilder sb = new StringBuilder();
        for( String sensorId : sensorDeploymentMap.keySet() ) {  
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("?");
            sqlParameters.add(sensorId);
            
        }
                      
        setSensorCount(sensorDeploymentMap.size());
        sb.append(")");
        return "sensor_id in (" + sb.toString();
    }

    /**
     * Reads the wall-clock fields of srcDate in the JVM default zone and rebuilds that same
     * wall-clock time in targetTimezone. Example: a date showing 08:00:00 locally becomes the
     * instant that is 08:00:00 in the target zone. Milliseconds are dropped.
     */
    private Date convertDateToTargetTimezone(Date srcDate, TimeZone targetTimezone) {
        Calendar localTimezoneCal = Calendar.getInstance(); 
        localTimezoneCal.clear();
        localTimezoneCal.setTime(srcDate);    
        int year    = localTimezoneCal.get(Calendar.YEAR); 
        int month   = localTimezoneCal.get(Calendar.MONTH);
        int hour    = localTimezoneCal.get(Calendar.HOUR_OF_DAY);  
        int day     = localTimezoneCal.get(Calendar.DAY_OF_MONTH);
        int min     = localTimezoneCal.get(Calendar.MINUTE);
        int sec     = localTimezoneCal.get(Calendar.SECOND);
        
        DateTimeZone targetTz = DateTimeZone.forTimeZone(targetTimezone);
        // Calendar counts months from 0 and Joda counts them from 1, hence month+1.
        DateTime targetTimezoneDate = new DateTime(year, month+1, day, hour, min, sec, targetTz);
        
        return targetTimezoneDate.toDate();
    }
    
    /**
     * Chooses the condition by time range type. 'before' and 'after' are strict comparisons, while
     * 'between' uses SQL between, which includes both ends. All bounds are epoch milliseconds.
     */
    private String buildTimeWhereClause(DataQuery query){
        // TimeZone.getTimeZone yields GMT for an id it does not recognise.
        TimeZone targetTimezone = TimeZone.getTimeZone(query.getTimezone());
        
        // formatting for logging
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z");

        sdf.setTimeZone(targetTimezone);
        
        StringBuilder sb = new StringBuilder();
        if (query.getTimeRangeTypeId().getValue().equals("before")) {
            Date toDate = convertDateToTargetTimezone(query.getToDate(), targetTimezone);
            log.debug("Query time is all data before: " + sdf.format(toDate));
            sb.append("timestamp < ").append(toDate.getTime());
        } else if (query.getTimeRangeTypeId().getValue().equals("after")) {
            Date fromDate = convertDateToTargetTimezone(query.getFromDate(), targetTimezone);
            log.debug("Query time is all data after: " + sdf.format(fromDate));
            sb.append("timestamp > ").append(fromDate.getTime());
        } else if (query.getTimeRangeTypeId().getValue().equals("between")) {
            Date fromDate = convertDateToTargetTimezone(query.getFromDate(), targetTimezone);
            Date toDate = convertDateToTargetTimezone(query.getToDate(), targetTimezone);
            log.debug("Query time is all data between: " + sdf.format(fromDate) + " and " + sdf.format(toDate));
            sb.append("timestamp between ").append(fromDate.getTime()).append(" and ").append(toDate.getTime());
        } else if (query.getTimeRangeTypeId().getValue().equals("over_the_past")) {
            long timestamp = buildTimestampValueForTimeTypeAndValue( query.getTimeTypeId(), query.getTimeValue() );
            sb.append("timestamp > ").append(timestamp);
        } else {
            throw new RuntimeException("Invalid timeRangeType value: " + query.getTimeRangeTypeId().getValue());
        }

        return sb.toString();
    }

    /**
     * Map into proper epoch time for time 'over the past' type.
     */
    private long buildTimestampValueForTimeTypeAndValue(DataQueryTimeType timeType, int timeValue) {
        // Starts from the current instant. The UTC calendar makes 'days' subtract whole 24-hour
        // days with no daylight-saving shift. Example: 'hours' with 6 gives the epoch millis of
        // six hours ago.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        if(timeType.getValue().equals("days")) {
            calendar.add(Calendar.DATE, timeValue * -1);
        } else if(timeType.getValue().equals("hours")) {
            calendar.add(Calendar.HOUR_OF_DAY, timeValue * -1);
        } else if(timeType.getValue().equals("minutes")) {
            calendar.add(Calendar.MINUTE, timeValue * -1);
        } else {
            throw new RuntimeException("Invalid timeType value: " + timeType.getValue());
        }

        return calendar.getTime().getTime();
    }


    public String getSql() {
        return sql;
    }

    @Override
    public FileGenerator getFileGenerator() {
        return fileGenerator;
    }

    public int getSensorCount() {
        return sensorCount;
    }
    public void setSensorCount(int sensorCount) {
        this.sensorCount = sensorCount;
    }

    public int getRowCount() {
        return rowCount;
    }
    
    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }
    
}
