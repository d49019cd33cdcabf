package com.quanora.data;

import com.quanora.aurora.entity.datadelivery.DataQuery;
import com.quanora.aurora.entity.datadelivery.DataQueryDWDevice;
import com.quanora.aurora.entity.datadelivery.DataQueryDWLoggerConfig;
import com.quanora.aurora.entity.datadelivery.DataQueryDWSensor;
import com.quanora.aurora.entity.datadelivery.DataQueryTimeType;
import com.quanora.aurora.entity.datadelivery.ExportPreference;
import com.quanora.data.file.DWCsvGenerator;
import com.quanora.data.file.DWExcelGenerator;
import com.quanora.data.file.DWFileGenerator;
import com.quanora.data.file.DWHobowareCsvGenerator;
import com.quanora.data.file.DWSeriesHelper;
import com.quanora.datadelivery.file.TooManyQueryRowsException;
import com.quanora.dw.entity.Event;
import com.quanora.dw.entity.LoggerConfig;
import com.quanora.dw.entity.Sensor;
import com.quanora.dw.entity.User;
import com.quanora.dw.entity.manager.EventFacade;
import com.quanora.dw.entity.manager.LoggerConfigFacade;
import com.quanora.dw.entity.manager.SensorFacade;
import com.quanora.dw.entity.manager.UserFacade;
import com.quanora.measurement.UnitType;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.persistence.NoResultException;

import org.apache.log4j.Logger;

/**
 * Builds SQL that selects observations, and optionally events, for a DataQuery, checks the row
 * count against a limit, and streams the result into a file generator chosen by the query's file
 * format.
 */
public class DWQueryExecutor implements AuroraQueryExecutor {

	private int sensorCount = 0;
	private int rowCount = 0;

	private String sensorCountSql;
	private String eventCountSql;
	private String sql;
	private String loggerConfigKeyClause;
	private String measurementTimeClause;
	private DataQuery query;
	private DWFileGenerator fileGenerator;

	private static Logger log = Logger.getLogger(DWQueryExecutor.class);
	private HashMap<Integer, DWSensor> sensorHashMap = new HashMap<Integer, DWSensor>();

	public static final String EXP_TYPE_CSV = "csv";
	public static final String EXP_TYPE_HWCSV = "hwcsv";
	public static final String EXP_TYPE_XLSX = "xlsx";
	public final long MAX_QUERY_ROWS;
	
	private static final List<String> REMOTE_MONITORING_PRODUCTS = Arrays.asList("U30", "U30-001", "RX3000");

	/**
	 * Creates an executor for the query's fixed or relative time range. Both where clauses are
	 * built here, which also fills sensorHashMap, sensorCount and the logger config and
	 * measurement time clauses.
	 */
	public DWQueryExecutor(DataQuery query, long maxQueryRows) {
		MAX_QUERY_ROWS = maxQueryRows;
		this.query = query;
		if (query == null) {
			throw new RuntimeException("DataQuery is null");
		}
		log.debug("building sensor where clause");
		String timeAndSensorWhereClause = buildTimeAndSensorWhereClause(query);
		log.debug("building event where clause");
		String timeAndEventWhereClause = buildTimeAndEventWhereClause(query, timeAndSensorWhereClause);

		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("select null as device_key, sensor_key, measurement_time, si_value, us_value, scaled_value, ");
		sqlBuilder.append("null as event_type_key, null as event_value, null as logger_config_key ");
		sqlBuilder.append("from fact_observation ");
		sqlBuilder.append(timeAndSensorWhereClause);

		// The union lists the columns in the same order as the fact_event select, which is why the
		// columns missing from observations are selected as nulls.
		if (query.getIncludeEvents() == 1) {
			sqlBuilder.append(" union ");
			sqlBuilder.append("select device_key, sensor_key, measurement_time, si_value, us_value, scaled_value, event_type_key, event_value, logger_config_key from fact_event ");
			sqlBuilder.append(timeAndEventWhereClause);
		}

		sqlBuilder.append(" order by measurement_time");

		sql = sqlBuilder.toString();
		log.debug("Sql is: " + sql);

		// build the count sql
		sensorCountSql = new StringBuilder().append("select count(sensor_key) as count from fact_observation ").append(timeAndSensorWhereClause).toString();
		eventCountSql = new StringBuilder().append("select count(*) as count from fact_event ").append(timeAndEventWhereClause).toString();
	}

	/**
	 * Creates an executor for continuous delivery that fetches only readings newer than each
	 * sensor's last reading time. Keys of sensorLastReadingTimes are sensor id strings and values
	 * are epoch milliseconds.
	 */
	public DWQueryExecutor(DataQuery query, long maxQueryRows, Map<String, Long> sensorLastReadingTimes) {		
		if (query == null) {
			throw new RuntimeException("DataQuery is null");
		}
		log.debug("Creating QueryExecutor for query named: " + query.getQueryName() + " queryId: " + query.getId());

		MAX_QUERY_ROWS = maxQueryRows;
		this.query = query;
		
		// in a continuous delivery query only get the data since the last reading time for all sensors included in the query
		String sensorAndTimeWhereClause = buildOnlyNewDataWhereClause(query, sensorLastReadingTimes);
		
		// include a where clause for any events to include in the output
		String timeAndEventWhereClause = buildOnlyNewDataEventWhereClause(query, sensorAndTimeWhereClause);

		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("select device_key, sensor_key, measurement_type_key, date_key, time_key, measurement_time, raw_value, si_value, si_unit_key, us_value, us_unit_key, scaled_value, scaled_unit_key, null as event_type_key, null as event_value, logger_config_key from fact_observation ");		
		sqlBuilder.append(sensorAndTimeWhereClause);

		// if event data is desired; combine sensor and event data to be in one row per record
		if (query.getIncludeEvents() == 1) {
			sqlBuilder.append(" union ");
			sqlBuilder.append("select device_key, sensor_key, measurement_type_key, date_key, time_key, measurement_time, raw_value, si_value, si_unit_key, us_value, us_unit_key, scaled_value, scaled_unit_key, event_type_key, event_value, logger_config_key from fact_event ");
			sqlBuilder.append(timeAndEventWhereClause);
		}

		sqlBuilder.append(" order by measurement_time");

		sql = sqlBuilder.toString();
		log.debug("Sql is: " + sql);

		// build the count sql
		sensorCountSql = new StringBuilder().append("select count(*) as count from fact_observation ").append(sensorAndTimeWhereClause).toString();
		eventCountSql = new StringBuilder().append("select count(*) as count from fact_event ").append(timeAndEventWhereClause).toString();
	}

	@Override
	public File exportDataToFile(Connection conn, ExportPreference exportPreferences, UnitType unitType) throws TooManyQueryRowsException, IOException, SQLException {
		log.debug("in exportDataToFile");
		Statement stmt = null;
		ResultSet rs = null;
		EventFacade ef = new EventFacade();
		List<Event> eventTypes = new ArrayList<Event>();
		
		// determine the total row count first
		setRowCount(determineRowCount(conn));
		
		// find the distinct event types that are in the file, for inclusion in CSV and Excel exports
		if (query.getIncludeEvents() == 1 && (query.getFileFormat().getFileFormat().equals(EXP_TYPE_CSV) || query.getFileFormat().getFileFormat().equals(EXP_TYPE_XLSX))) {
			try {
				// measurementTimeClause is set while the constructor builds the event where
				// clause, so the constructor must have finished before this lookup.
				eventTypes = ef.findEventTypesByObservationTimestamp(measurementTimeClause);
			} catch (Exception e) {
				log.error("Error exporting data to file: " + e.getMessage(), e);
				throw new RuntimeException("Error exporting data to file: " + e.getMessage(), e);
			} 
		}

		try {
			// create a forward-only, read-only statement
			log.debug("Creating sql statement");
			stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			log.debug("executing sql: " + sql);
			rs = stmt.executeQuery(sql);
			
			// determine the file generator to use
			if (query.getFileFormat().getFileFormat().equals(EXP_TYPE_CSV)) {
				log.debug("file type is csv, creating CsvGenerator");
				fileGenerator = new DWCsvGenerator(query, exportPreferences, rs, unitType, MAX_QUERY_ROWS, sensorHashMap, eventTypes);
			} else if (query.getFileFormat().getFileFormat().equals(EXP_TYPE_HWCSV)) {
				log.debug("file type is hwcsv, creating HobowareCsvGenerator");
				fileGenerator = new DWHobowareCsvGenerator(query, exportPreferences, rs, unitType, MAX_QUERY_ROWS, sensorHashMap);
			} else if (query.getFileFormat().getFileFormat().equals(EXP_TYPE_XLSX)) {
				log.debug("file type is Excel, creating ExcelGenerator");
				fileGenerator = new DWExcelGenerator(query, exportPreferences, rs, unitType, MAX_QUERY_ROWS, sensorHashMap, eventTypes);
			} else {
				throw new UnsupportedOperationException("Unsupported file format: " + query.getFileFormat().getFileFormat());
			}
			log.debug("Calling fileGenerator.generateFile()");
			return fileGenerator.generateFile();
		} catch (IOException e) {
			log.error("Error exporting data to file: " + e.getMessage(), e);
			throw new RuntimeException("Error exporting data to file: " + e.getMessage(), e);
		} catch (SQLException e) {
			log.error("Error exporting data to file: " + e.getMessage(), e);
			throw new RuntimeException("Error exporting data to file: " + e.getMessage(), e);
		} finally {
			// Closing the statement closes rs too; stmt is still null if createStatement threw,
			// and the resulting NullPointerException is swallowed by the empty catch.
			try {
				stmt.close();
				rs.close();
			} catch (Exception e) {
			}
		}
	}

	private int determineRowCount(Connection conn) throws SQLException, TooManyQueryRowsException {
		Statement countStmt = null;
		ResultSet countRs = null;
		int rowCount = 0;
		try {
			countStmt = conn.createStatement(); // create a plain resultset, no need to scroll through count results

			 // first find the count of the observation records (not event records)
			log.debug("Row count sql: " + sensorCountSql);
			countRs = countStmt.executeQuery(sensorCountSql);
			while (countRs.next()) {
				rowCount += countRs.getInt(1);
			}
			countRs.close();
			countStmt.close();
			
			log.debug("Found " + rowCount + " observation rows.");
			
			// now find all event type records for this query
			if (query.getIncludeEvents() == 1) {
				countStmt = conn.createStatement(); // create a plain resultset, no need to scroll through count results
				countRs = countStmt.executeQuery(eventCountSql);
				while (countRs.next()) {
					rowCount += countRs.getInt(1);
				}
				log.debug("found " + rowCount + " total rows.");
			}

			// don't allow queries which reach the maximum row count
			if (rowCount >= MAX_QUERY_ROWS) {
				log.info("too many results, max is " + MAX_QUERY_ROWS);
				throw new TooManyQueryRowsException(query, MAX_QUERY_ROWS);
			}
		} catch (TooManyQueryRowsException e) {
			e.printStackTrace();
			throw e;
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (countRs != null) {
				countRs.close();
			}
			if (countStmt != null) {
				countStmt.close();
			}
		}
		return rowCount;
	}

	/**
	 * Throws if the time range type is not "over_the_past", and throws NoResultException if the
	 * query resolves to no sensors.
	 */
	private String buildOnlyNewDataWhereClause(DataQuery query, Map<String, Long> sensorLastReadingTimes) {
		// a continuous delivery query must have a relative time set
		if (!query.getTimeRangeTypeId().getValue().equals("over_the_past")) {
			throw new RuntimeException("Only over_the_past time queries are valid in this method: " + query.getTimeRangeTypeId().getValue());
		}
		// create a timestamp value based on the relative date range
		long defaultTimestamp = buildTimestampValueForTimeTypeAndValue(query);

		StringBuilder sb = new StringBuilder();

		// iterate over the desired sensors to be exported, which can be filtered by any combination of: (combined with OR clauses)
		// user, device, configuration, sensors
		HashMap<Integer, DWSensor> sensorMap = buildSensorMap(query);

		if (sensorMap.size() == 0) {
			throw new NoResultException("No Sensors Found!!!!");
		}

		// build one (sensor_key AND measurement_time) clause per sensor, joined with OR
		SimpleDateFormat dbdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (DWSensor sensor : sensorMap.values()) {
			// for continuous queries; skip EXT-ANALOG type sensors
			if (sensor.getSensor().getProduct().getProductCode().trim().equals("EXT-ANALOG")) {
				continue;
			}
			long timestamp = defaultTimestamp;
			Integer sensorKey = sensor.getSensorKey();
			String sensorId = sensor.getSensor().getId().toString();
			if (sensorLastReadingTimes.containsKey(sensorId)) {
				timestamp = sensorLastReadingTimes.get(sensorId).longValue();
				// A stored last reading time older than the query's relative window is clamped
				// forward, so a sensor never returns data from before the window the user set.
				if (timestamp < defaultTimestamp) {
					timestamp = defaultTimestamp; // don't go beyond the time the user set on the query
				}
			}
			
			if (sb.length() > 0) {
				sb.append(" OR ");
			} else {
				sb.append(" WHERE ");
			}
			sb.append("(");
			sb.append("sensor_key='").append(sensorKey).append("'");
			sb.append(" AND ");
			// The comparison is strict, so a reading exactly at the last reading time is not
			// delivered again.
			sb.append("measurement_time > '").append(dbdf.format(new Date(timestamp)));
			sb.append("')");
		}
		// Only EXT-ANALOG sensors: no clause would select every sensor's rows
		if (sb.length() == 0) {
			throw new NoResultException("No Sensors Found!!!!");
		}

		return sb.toString();
	}

	private String buildTimeAndSensorWhereClause(DataQuery query) {
		log.debug("in buildSensorWhere clause");

		Date toDate = DWSeriesHelper.getEndDate(query);
		Date fromDate = DWSeriesHelper.getStartDate(query);

		StringBuilder sb = new StringBuilder();

		// iterate over the desired sensors to be exported, which can be filtered by any combination of: (combined with OR clauses)
		// user, device, configuration, sensors
		HashMap<Integer, DWSensor> sensorMap = buildSensorMap(query);
		boolean foundAtLeastOneSensor = false;

		// A "between" range includes both end points, while any other range type excludes them.
		String lt = query.getTimeRangeTypeId().getValue().equals("between") ? " <= " : " < ";
		String gt = query.getTimeRangeTypeId().getValue().equals("between") ? " >= " : " > ";

		if (sensorMap.size() == 0) {
			throw new NoResultException("No Sensors Found!!!!");
		}

		// start building a list of sensors in the format: ('SensorKey','SensorKey2')
		sb.append("WHERE sensor_key in (");
		for (DWSensor sensor : sensorMap.values()) {
			// EXT-ANALOG sensors are left out; when every sensor is one, the query is refused below.
			if (sensor.getSensor().getProduct().getProductCode().trim().equals("EXT-ANALOG")) {
				continue; // don't include any sensor type keys for EXT-ANALOG sensors
			}
			if (foundAtLeastOneSensor) {
				sb.append(",");
			} else {
				foundAtLeastOneSensor = true;
			}
			sb.append("'").append(sensor.getSensorKey()).append("'");
		}
		sb.append(")");
		if (!foundAtLeastOneSensor) {
			throw new NoResultException("No Sensors Found!!!!");
		}

		// Dates are formatted in the JVM default time zone.
		SimpleDateFormat dbdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		if (toDate != null) {
			sb.append(" and measurement_time").append(lt).append("'").append(dbdf.format(toDate)).append("'");
		}
		if (fromDate != null) {
			sb.append(" and measurement_time").append(gt).append("'").append(dbdf.format(fromDate)).append("'");
		}
		return sb.toString();
	}
	
	private String buildTimeAndEventWhereClause(DataQuery query, String timeAndSensorWhereClause) {
		StringBuilder sb = new StringBuilder();
		sb.append("WHERE logger_config_key in ");
		String loggerConfigInClause = buildLoggerConfigClause();
		setLoggerConfigKeyClause(loggerConfigInClause);
		sb.append(loggerConfigInClause);
		sb.append(" and event_type_key is not null ");
		// Inserting an extra closing parenthesis before the first " and " closes the "(sensor_key
		// is null or sensor_key in (" group opened by the next replacement, so the time bounds
		// apply to both null-sensor and listed-sensor events. The two replacements must stay
		// paired or the parentheses will not balance.
		timeAndSensorWhereClause = timeAndSensorWhereClause.replaceFirst("\\) and ", ")) and ");
		// Rewrites the sensor clause so events with no sensor_key also match, e.g. "WHERE
		// sensor_key in ('5','7') and measurement_time < 'x'" becomes "AND (sensor_key is null or
		// sensor_key in ('5','7')) and measurement_time < 'x'".
		timeAndSensorWhereClause = timeAndSensorWhereClause.replaceFirst("WHERE sensor_key in \\(", "AND (sensor_key is null or sensor_key in (");
		sb.append(timeAndSensorWhereClause);
		setMeasurementTimeClause(sb.toString());
		return sb.toString();
	}
	
	private String buildOnlyNewDataEventWhereClause(DataQuery query, String onlyNewDataWhereClause) {
		SimpleDateFormat dbdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// create a timestamp value based on the relative date range
		long defaultTimestamp = buildTimestampValueForTimeTypeAndValue(query);
		// start by building a logger_config list to filter by (:(123,435) example )
		StringBuilder sb = new StringBuilder();
		sb.append("WHERE logger_config_key in ");
		String loggerConfigInClause = buildLoggerConfigClause();
		setLoggerConfigKeyClause(loggerConfigInClause);
		sb.append(loggerConfigInClause);
		sb.append(" and event_type_key is not null ");

		// there will also be a single check for data after the defaultTimeStamp determined earlier, for "non-sensor" events
		String nullSensorClause = "((sensor_key is null AND measurement_time > '" + dbdf.format(new Date(defaultTimestamp)) + "') OR ";
		// replace part of the where clause (for continuous delivery queries)
		onlyNewDataWhereClause = onlyNewDataWhereClause.replaceFirst("WHERE ", "AND " + nullSensorClause);
		sb.append(onlyNewDataWhereClause);
		sb.append(")");
		setMeasurementTimeClause(sb.toString());
		return sb.toString();
	}
	
	private String buildLoggerConfigClause() {
		boolean foundAtLeastOneConfig = false;
		String loggerConfigInClause = "(";

		// look over all of the devices in the query
		for (DataQueryDWDevice dwDevice : query.getDataQueryDWDeviceList()) {
			// if the device is set to all configs, retrieve them from the database here.
			if (dwDevice.getAllConfigs() == 1) {
				User currentUser = new UserFacade().findActiveById(query.getUser().getUserId());
				List<LoggerConfig> loggerConfigs = new LoggerConfigFacade().findByUserDevice(currentUser.getUserKey(), dwDevice.getDeviceKey(), false);
				for (LoggerConfig config : loggerConfigs) {
					if (foundAtLeastOneConfig) {
						loggerConfigInClause += ",";
					} else {
						foundAtLeastOneConfig = true;
					}
					loggerConfigInClause += config.getLoggerConfigKey().intValue();
				}
			} else {
				// add all of the configs in the query to filter on
				for (DataQueryDWLoggerConfig config : dwDevice.getDataQueryDWLoggerConfigList()) {
					if (foundAtLeastOneConfig) {
						loggerConfigInClause += ",";
					} else {
						foundAtLeastOneConfig = true;
					}
					loggerConfigInClause += config.getLoggerConfigKey().intValue();
				}
			}
		}
		// If no configs are found the result is "()", which is an empty IN list.
		loggerConfigInClause += ")";
		return loggerConfigInClause;
	}

	public HashMap<Integer, DWSensor> buildSensorMap(DataQuery dq) {
		// Sensors with no explicit export column get sequence numbers starting at 999 and rising
		// in the order they are found, so they sort after explicitly ordered sensors.
		int exportColumnSequence = 999;
		SensorFacade sf = new SensorFacade();

		User currentUser = new UserFacade().findActiveById(dq.getUser().getUserId());

		// if the calling query has an explicit list of sensors to output, create the list first
		for (DataQueryDWDevice queryDevice : dq.getDataQueryDWDeviceList()) {
			log.debug("Found Device with key: " + queryDevice.getDeviceKey());
			// if there are loggerConfigs, process those first and sort out any sensors
			if (!queryDevice.getDataQueryDWLoggerConfigList().isEmpty()) {
				log.debug("Config List is not empty, processing " + queryDevice.getDataQueryDWLoggerConfigList().size() + " configs.");
				for (DataQueryDWLoggerConfig queryConfig : queryDevice.getDataQueryDWLoggerConfigList()) {
					// first find all of the sensors in this configuration
					List<Sensor> configSensors = sf.findByLoggerConfigKey(queryConfig.getLoggerConfigKey());
					HashMap<Integer, Sensor> configSensorMap = new HashMap<Integer, Sensor>();
					for (Sensor s : configSensors) {
						configSensorMap.put(s.getSensorKey(), s);
					}
					// now iterate over the sensors that were included in the config, and get their metadata (ColumnOrder from DWQuerySensor)
					for (DataQueryDWSensor qSens : queryConfig.getDataQueryDWSensorList()) {
						// sensorHashMap is an instance field that persists across calls, so
						// sensors added by an earlier call are kept. A sensor that is already
						// present keeps its first column order.
						if (!sensorHashMap.containsKey(qSens.getSensorKey())) { // only include each sensor once:
							Sensor sensor = configSensorMap.get(qSens.getSensorKey());
							if (sensor != null) {
								DWSensor dwSensor = new DWSensor(sensor, qSens.getExportColumnSequenceNum(), qSens.getSensorKey());
								sensorHashMap.put(sensor.getSensorKey(), dwSensor);
							} else {
								log.error("No sensor found for configuration: " + queryConfig.getLoggerConfigKey() + " sensor: " + qSens.getSensorKey());
							}
						}
					}
					// now check to see if the user wants all sensors overriding anything set on the config
					if (queryConfig.getAllSensors() == 1 && queryDevice.getAllConfigs() != 1) {
						log.debug("Get all Sensors");
						new LoggerConfigFacade().findByLoggerConfigKey(queryConfig.getLoggerConfigKey());
						for (Sensor sensor : configSensors) {
							// only include each sensor once:
							if (!sensorHashMap.containsKey(sensor.getSensorKey())) {
								DWSensor dwSensor = new DWSensor(sensor, exportColumnSequence++, sensor.getSensorKey());
								sensorHashMap.put(sensor.getSensorKey(), dwSensor);
							}
						}
					}
				}
			}
			// if the submitted Export is set to export all configs on a device, add them in
			if (queryDevice.getAllConfigs() == 1) {
				log.debug("Get all Configs");
				List<LoggerConfig> loggerConfigs = new LoggerConfigFacade().findByUserDevice(currentUser.getUserKey(), queryDevice.getDeviceKey(), false);
				for (LoggerConfig config : loggerConfigs) {
					for (Sensor sensor : config.getSensors()) {
						// only include each sensor once:
						if (!sensorHashMap.containsKey(sensor.getSensorKey())) {
							DWSensor dwSensor = new DWSensor(sensor, exportColumnSequence++, sensor.getSensorKey());
							sensorHashMap.put(sensor.getSensorKey(), dwSensor);
						}
					}
				}
			}
		}
		setSensorCount(sensorHashMap.size());
		return sensorHashMap;
	}

	/**
	 * Returns the current time in epoch milliseconds minus timeValue days, hours or minutes. For
	 * example, 3 with "hours" gives now minus 10,800,000 ms. Any other unit throws.
	 */
	private long buildTimestampValueForTimeTypeAndValue(DataQuery query) {
		DataQueryTimeType timeType = query.getTimeTypeId();
		int timeValue = query.getTimeValue();
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		if (timeType.getValue().equals("days")) {
			calendar.add(Calendar.DATE, timeValue * -1);
		} else if (timeType.getValue().equals("hours")) {
			calendar.add(Calendar.HOUR_OF_DAY, timeValue * -1);
		} else if (timeType.getValue().equals("minutes")) {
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
	public DWFileGenerator getFileGenerator() {
		return fileGenerator;
	}

	public String getMeasurementTimeClause() {
		return measurementTimeClause;
	}

	public void setMeasurementTimeClause(String measurementTimeClause) {
		this.measurementTimeClause = measurementTimeClause;
	}

	public String getLoggerConfigKeyClause() {
		return loggerConfigKeyClause;
	}

	public void setLoggerConfigKeyClause(String loggerConfigKeyClause) {
		this.loggerConfigKeyClause = loggerConfigKeyClause;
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
