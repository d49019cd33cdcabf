package com.quanora.datadelivery.file;

import com.csvreader.CsvWriter;
import com.quanora.aurora.entity.Deployments;
import com.quanora.aurora.entity.DeviceSensors;
import com.quanora.aurora.entity.Devices;
import com.quanora.aurora.entity.FlexsmartSensors;
import com.quanora.aurora.entity.ScaledSeries;
import com.quanora.aurora.entity.Sensors;
import com.quanora.aurora.entity.UnitOfMeasures;
import com.quanora.aurora.entity.datadelivery.DataQuery;
import com.quanora.aurora.entity.datadelivery.DataQueryDeployment;
import com.quanora.aurora.entity.datadelivery.DataQueryDeploymentSensor;
import com.quanora.aurora.entity.datadelivery.ExportPreference;
import com.quanora.aurora.entity.manager.DeviceSensorsFacade;
import com.quanora.aurora.util.sensor.SensorUtilities;
import com.quanora.channel.Channel;
import com.quanora.data.file.AuroraFileGenerator;
import com.quanora.datadelivery.Reading;
import com.quanora.datadelivery.SeriesInfo;
import com.quanora.datadelivery.SosMeasurementInfo;
import com.quanora.measurement.Measurement;
import com.quanora.measurement.MeasurementFactory;
import com.quanora.measurement.UnitType;
import com.quanora.xfer.unitconversion.UnitConverterFactory;
import com.quanora.xfer.unitconversion.converter.UnitConverter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public abstract class FileGenerator implements AuroraFileGenerator {


	protected ExportPreference exportPreferences;
	protected File file;
	protected DataQuery query;
	protected final String DATA_FILE_DIR = System.getProperty("datafiledir", 
											  System.getProperty("os.name").toLowerCase().contains("mac") ||
											  System.getProperty("os.name").toLowerCase().contains("win") ?
											  System.getProperty("user.home") + "/ExportUnitTest" :
											  "/query_export_files");
	protected final String USER_DATA_FILE_DIR;

	protected SimpleDateFormat dateFormatter;
	protected SimpleDateFormat timeFormatter;
	protected SimpleDateFormat dateTimeFormatter;
	protected SimpleDateFormat filenameDateFormatter;
	
	//Map of all deployments where key is snSn
	protected Map<String, Deployments> sensorDeploymentMap = new HashMap<>();
	//Map of all column sequence numbers, where key is snSn
	protected Map<String, Integer> sensorSeqNumMap  = new HashMap<>();
	
	private Map<String, String> sensorLabelMap = new HashMap<>();

	protected ResultSet resultSet;
	protected File tempDataFile;
	
	public static final char DEFAULT_DATA_SEPARATOR = ',';
	
	protected Map<String, List<SosMeasurementInfo>> sensorSosMeasurementInfoMap = new HashMap<>();	
	
	//This contains a List of all SeriesInfo objects, each of which 
	//represents a column of exported data.
	protected Map<String, List<SeriesInfo>> seriesInfoMap = new HashMap<>();
	
	//Map of snSn to stats indicators
	protected Map<String, Integer> seriesStatsMap = new HashMap<>();
	
	//Stats constants
	public static final int MAX = 1;
	public static final int MIN = 2;
	public static final int AVG = 3;
	public static final int STD = 4;	
	
	public static final String MAX_CHAR = "x";
	public static final String MIN_CHAR = "m";
	public static final String AVG_CHAR = "A";
	public static final String STD_CHAR = "S";	
	
	private boolean useCustomNumberFormat;
	
	private UnitType unitType;	
	
	private Logger log = Logger.getLogger(FileGenerator.class);
	
	private long numQueryResultRows;
	private Map<String, Long> latestSensorMeasurementTimes;
	
	private Long earliestTime;
	private Long latestTime;
	
	protected final long maxQueryRows;
	
	private TimeZone customTimezone;
	private TimeZone queryTimezone;
	
	/**
	 * The order of the constructor steps matters. Readings are read first, because the custom time
	 * zone depends on the earliest reading, and seriesStatsMap must be filled before the
	 * deployment, sequence and series maps consult it. Sequence numbers are built before the
	 * series map, which indexes its array by them.
	 */
	public FileGenerator(DataQuery dataQuery, ExportPreference exportPreferences, ResultSet resultSet, boolean useCustomNumberFormat, UnitType unitType, long maxQueryRows) throws TooManyQueryRowsException, IOException
	{
		this.exportPreferences = exportPreferences;
		this.maxQueryRows = maxQueryRows;
		this.unitType = unitType;
		this.query = dataQuery;
		this.resultSet = resultSet;
		this.queryTimezone = TimeZone.getTimeZone(dataQuery.getTimezone());
		this.useCustomNumberFormat = useCustomNumberFormat;
		
		latestSensorMeasurementTimes = new HashMap<>();		

		// Each user gets a subdirectory under DATA_FILE_DIR, which holds the temp file of
		// readings.
		USER_DATA_FILE_DIR = DATA_FILE_DIR + "/user" + exportPreferences.getUser().getId();
		File dataFileDir = new File(DATA_FILE_DIR);
		if(!dataFileDir.exists()) {
			// mkdir creates only a single directory level, so a missing parent directory causes an
			// IOException.
			if(!dataFileDir.mkdir()) {
				throw new IOException("Could not create data file directory: " + DATA_FILE_DIR);
			}
		}
		File userFileDir = new File(USER_DATA_FILE_DIR);
		if(!userFileDir.exists()) {
			if(!userFileDir.mkdir()) {
				throw new IOException("Could not create user data file directory: " + USER_DATA_FILE_DIR);
			}
		}
		
		// The connection consumes resultSet here, reading it only once.
		initializeData();
		
		createCustomTimeZone();
		
		
		createDateFormatters();
		buildSensorDeploymentMap(dataQuery);
		buildSensorSeqNumMap(dataQuery);
		buildSeriesInfoMap();	
		
		
		
	}	
	
	
	@Override
	public abstract File generateFile() throws IOException;
	
	// build map of sensor IDs to deployments.	
	// Note: This method adds any non-active / disconnected sensors to the query.
	private void buildSensorDeploymentMap(DataQuery dataQuery)
	{
		// build map of sensor IDs to deployments
		if(dataQuery.getDataQueryDeploymentList() != null && !dataQuery.getDataQueryDeploymentList().isEmpty())
		{
			 // Set an arbitrary list count delta as result of encountering deleted sensors
			 int sensorListCount = 100000;
			for(DataQueryDeployment dep : dataQuery.getDataQueryDeploymentList())
			{
				// If all device sensors are selected for series grouping, don't use the underlying list of 
				// specific sensors, but rather, the list pulled from the Aurora database
				if(dep.getAllSensors() == 1)
				{
					Set<Sensors> sensorSet = new LinkedHashSet<>();
					Set<Sensors> deltaSensorSet = new LinkedHashSet<>();
					List<DeviceSensors> deviceSensors = dep.getDeployment().getDeviceId().getDeviceSensorsCollection();
					
					if(dep.getDataQueryDeploymentSensorList() != null)
					{
						// Get the list of sensors already in the query
						for(DataQueryDeploymentSensor s : dep.getDataQueryDeploymentSensorList())
						{	            				
							sensorSet.add(s.getSensor());            	    
						}
					}
					else
					{
						dep.setDataQueryDeploymentSensorList(new ArrayList<DataQueryDeploymentSensor>());
					}

					if (deviceSensors != null)
					{
						
						// First, sort the list of sensors so that active sensors show up first.
						Collections.sort(deviceSensors, new Comparator<DeviceSensors>() {
							public int compare(DeviceSensors d1, DeviceSensors d2) {
								if(d1.isActive() == d2.isActive()) {
									return d1.getSensorId().getSerialNumber().compareTo(d2.getSensorId().getSerialNumber());
								} else if(d1.isActive()) {
									return -1;
								} else {
									return 1;
								}
							}
						});
						// Get the list of sensors currently paired with the device including disconnected sensors
						for (DeviceSensors ds : deviceSensors)
						{
							Sensors sensor = ds.getSensorId();
							// Sensors whose measurement type displays as "unknown" never get a
							// column.
							if(SensorUtilities.displayMeasurementType(sensor).equalsIgnoreCase("unknown"))
							{
								continue;
							}
							if(!sensorSet.contains(sensor))
							{
								sensorSet.add(sensor);
								deltaSensorSet.add(sensor);
							}
						}

						// And then add any missing sensors (disconnected or otherwise) to the datqueryDeploymentSensorList:
						for(Sensors sensor : deltaSensorSet)
						{
							DataQueryDeploymentSensor sen = new DataQueryDeploymentSensor();
							sen.setDataQueryDeploymentId(dep);
							sen.setDeviceSerialNumber(dep.getDeployment().getDeviceId().getSerialNumber());
							sen.setSensor(sensor);
							sen.setExportColumnSequenceNum(sensorListCount);
							dep.getDataQueryDeploymentSensorList().add(sen);
							sensorListCount++;
						}

					}
				}

				// At this point, the sensorList has been updated with the list of missing sensors, so
				// we can go ahead an update the sensorDeploymentMap
				if(dep.getDataQueryDeploymentSensorList() != null)
				{
					for(DataQueryDeploymentSensor sen : dep.getDataQueryDeploymentSensorList())
					{					
						String sensorID = dep.getDeployment().getDeviceId().getSerialNumber() + ":" + sen.getSensor().getSerialNumber();
						sensorDeploymentMap.put(sensorID, dep.getDeployment());
						
						// We also need to check to see whether stats were checked on as well, and store all these into the
						// sensorDeploymentMap so that they can be referenced appropriately as needed.
						String[] statsSensorIDs = {sensorID + MAX_CHAR, sensorID + MIN_CHAR, sensorID + AVG_CHAR, sensorID + STD_CHAR};
						for(String statsSensorID : statsSensorIDs)
						{						
							if(seriesStatsMap.containsKey(statsSensorID))
							{
								sensorDeploymentMap.put(statsSensorID, dep.getDeployment());
							}						
						}						
					}
				}
			}			
			// All deployments were present but none contributed a sensor.
			if(sensorDeploymentMap.isEmpty()) {
				throw new RuntimeException("No sensors found in data query");
			}
		}
		else
		{
			throw new RuntimeException("No deployments found in data query");
		}

	}
	
	protected String getCurrentSensorLabelForSeries(SeriesInfo seriesInfo) {
		// The label is cached per sensor key, and the same label is reused for that sensor's
		// selected stats keys.
		if(sensorLabelMap.containsKey(seriesInfo.getSensorKey())) {
			return sensorLabelMap.get(seriesInfo.getSensorKey());
		}
		
		String label = SeriesHelper.getCurrentSensorLabel(seriesInfo);
		
		String sensorID = seriesInfo.getSensorKey();
		sensorLabelMap.put(sensorID, label);
		
		// We also need to check to see whether stats were checked on as well, and store all these into the
		// sensorLabelMap so that they can be referenced appropriately as needed.
		String[] statsSensorIDs = {sensorID + MAX_CHAR, sensorID + MIN_CHAR, sensorID + AVG_CHAR, sensorID + STD_CHAR};
		for(String statsSensorID : statsSensorIDs)
		{						
			if(seriesStatsMap.containsKey(statsSensorID))
			{
				sensorLabelMap.put(statsSensorID, label);
			}						
		}		
		
		return label;
	}
	
	// Populates sensorSeqNumMap with the column sequence number of each sensor, ordered by the
	// export column sequence number; the stats columns of a sensor follow its own column.
	// Note that we only have to include the device serial number from the deployment; the deployment info isn't needed here
	private void buildSensorSeqNumMap(DataQuery query)
	{		
		if (query == null)
		{
			return;
		}
		// Collects all sensors of the query so they can be sorted by sequence number
		List<DataQueryDeploymentSensor> sensorList = new ArrayList<>();
		 // Set an arbitrary list count delta as result of encountering deleted sensors
        int sensorListCount = 100000;		
        for (DataQueryDeployment d : query.getDataQueryDeploymentList())
        {
        	if(d.getAllSensors() == 1)
			{
				Set<Sensors> sensorSet = new LinkedHashSet<>();
				Set<Sensors> deltaSensorSet = new LinkedHashSet<>();
				List<DeviceSensors> deviceSensors = d.getDeployment().getDeviceId().getDeviceSensorsCollection();
				
				if(d.getDataQueryDeploymentSensorList() != null)
				{
					// Get the list of sensors already in the query
					for(DataQueryDeploymentSensor s : d.getDataQueryDeploymentSensorList())
					{	            				
						sensorSet.add(s.getSensor());            	    
					}
				}
				else
				{
					d.setDataQueryDeploymentSensorList(new ArrayList<DataQueryDeploymentSensor>());
				}

				if (deviceSensors != null)
				{
					
					// First, sort the list of sensors so that active sensors show up first.
					Collections.sort(deviceSensors, new Comparator<DeviceSensors>() {
						public int compare(DeviceSensors d1, DeviceSensors d2) {
							if(d1.isActive() == d2.isActive()) {
								return d1.getSensorId().getSerialNumber().compareTo(d2.getSensorId().getSerialNumber());
							} else if(d1.isActive()) {
								return -1;
							} else {
								return 1;
							}
						}
					});
					// Get the list of sensors currently paired with the device including disconnected sensors
					for (DeviceSensors ds : deviceSensors)
					{
						Sensors sensor = ds.getSensorId();
						if(SensorUtilities.displayMeasurementType(sensor).equalsIgnoreCase("unknown"))
						{
							continue;
						}
						if(!sensorSet.contains(sensor))
						{
							sensorSet.add(sensor);
							deltaSensorSet.add(sensor);
						}
					}
					
					// Add the sensors already in the query
					if(d.getDataQueryDeploymentSensorList() != null)
					{
						for(DataQueryDeploymentSensor s : d.getDataQueryDeploymentSensorList())
						{	            				
							s.setDeviceSerialNumber(d.getDeployment().getDeviceId().getSerialNumber());
							sensorList.add(s);
						}
					}

					// And then add any missing sensors (disconnected or otherwise) to the sensorList:
					for(Sensors sensor : deltaSensorSet)
					{
						DataQueryDeploymentSensor s = new DataQueryDeploymentSensor();
						s.setDeviceSerialNumber(d.getDeployment().getDeviceId().getSerialNumber());
						s.setSensor(sensor);
						s.setExportColumnSequenceNum(sensorListCount);
						sensorList.add(s);
						sensorListCount++;
					}

				}
			}
        		else
        		{
                    	if(d.getDataQueryDeploymentSensorList() != null)
                    	{
            				for(DataQueryDeploymentSensor s : d.getDataQueryDeploymentSensorList())
            				{	            				
            					s.setDeviceSerialNumber(d.getDeployment().getDeviceId().getSerialNumber());
            					sensorList.add(s);
            				}
                    	}    
        		}
        		
        }
            // We need to now sort the list so that we can place the columns in the same order as originally
            Collections.sort(sensorList, new ColumnComparator());
            // Once sorted, we can assign the column sequence numbers
            int sequenceNum = -1;
            for(DataQueryDeploymentSensor s : sensorList)
            {            	
        		String sensorID = s.getDeviceSerialNumber() + ":" + s.getSensor().getSerialNumber();
        		// A sensor key seen before (the same sensor in two deployments of one device) keeps
        		// its first column, so the numbers stay within the size of the map.
        		if(sensorSeqNumMap.containsKey(sensorID)) {
        			continue;
        		}
        		sensorSeqNumMap.put(sensorID, ++sequenceNum);
        		
        		String[] statsSensorIDs = {sensorID + MAX_CHAR, sensorID + MIN_CHAR, sensorID + AVG_CHAR, sensorID + STD_CHAR};
        		for(String statsSensorID : statsSensorIDs)
        		{        			
        			// Determine whether any stats are even to be included with the query, Max, Min, Avg, etc.
        			if(seriesStatsMap.containsKey(statsSensorID))
        			{
                		sensorSeqNumMap.put(statsSensorID, ++sequenceNum);
        			}        			
        		}

            }
	}
    private class ColumnComparator implements Comparator {

        public int compare(Object sensor1, Object sensor2) {
            // The class uses the raw Comparator type, so a pair that is not two
            // DataQueryDeploymentSensor objects is treated as equal.
            if (!(sensor1 instanceof DataQueryDeploymentSensor) || !(sensor2 instanceof DataQueryDeploymentSensor)) {
                return 0;
            } else {   
                // Sort by Export Column Sequence Number
                int seqNum1 = ((DataQueryDeploymentSensor)sensor1).getExportColumnSequenceNum();
                int seqNum2 = ((DataQueryDeploymentSensor)sensor2).getExportColumnSequenceNum();

                if(seqNum1 > seqNum2) {
                    return 1;
                } else if (seqNum1 < seqNum2) {
                    return -1;
                } else {
                    return 0;
                }
            }	
        }
    	
       public boolean equals(Object obj1)
       {
           return super.equals(obj1);
       }    

    }	
	
	private void createDateFormatters() {		
		
		// Spaces in the date pattern are replaced with the chosen date separator.
		String dateFormat = exportPreferences.getDateFormat().replace(" ", exportPreferences.getDateSeparator());
		String timeFormat = null;
		// Any value other than "24H" produces 12-hour time with an AM/PM marker.
		if(exportPreferences.getTimeFormat().equals("24H")) {
			timeFormat = "HH:mm:ss";
		} else {
			timeFormat = "hh:mm:ss a";
		}
		
		
		dateFormatter = new SimpleDateFormat(dateFormat);
		// All formatters use the custom time zone, so createCustomTimeZone must run first.
		dateFormatter.setTimeZone(customTimezone);
		
		timeFormatter = new SimpleDateFormat(timeFormat);
		timeFormatter.setTimeZone(customTimezone);
		
		dateTimeFormatter = new SimpleDateFormat(dateFormat + " " + timeFormat);
		dateTimeFormatter.setTimeZone(customTimezone);		
	}
	
	/**
	 * Both patterns must be one of the listed values, otherwise a RuntimeException is thrown. The
	 * fraction digits are fixed at decimalPrecision.
	 */
	private DecimalFormat createCustomDecimalFormat(int decimalPrecision)
	{
		//"#,###.##","# ###,##","#.###,##","#.### ##"
		String positivePattern = exportPreferences.getPositiveNumberFormat();
		//"(###)","-###", "###-"
		String negativePattern = exportPreferences.getNegativeNumberFormat();
		
		//For group separator, use ',', '.', ' '
		DecimalFormat nf = new DecimalFormat();
		
		if(negativePattern.equals("(###)")) {
			nf.setNegativePrefix("(");
			nf.setNegativeSuffix(")");
		} else if(negativePattern.equals("-###")) {
			
		} else if(negativePattern.equals("###-")) {
			nf.setNegativePrefix("");
			nf.setNegativeSuffix("-");
		} else {
			throw new RuntimeException("Unsupported negative number format: " + negativePattern);
		}
		
		DecimalFormatSymbols s = nf.getDecimalFormatSymbols();
		
		if(positivePattern.equals("#,###.##")) {
			s.setDecimalSeparator('.');
			s.setGroupingSeparator(',');
		} else if(positivePattern.equals("# ###,##")) {
			s.setDecimalSeparator(',');
			s.setGroupingSeparator(' ');
		} else if(positivePattern.equals("#.###,##")) {
			s.setDecimalSeparator(',');
			s.setGroupingSeparator('.');
		} else if(positivePattern.equals("#.### ##")) {
			s.setDecimalSeparator(' ');
			s.setGroupingSeparator('.');
		} else {
			throw new RuntimeException("Unsupported positive number format: " + positivePattern);
		}
		
		s.setMinusSign('-');
		nf.setGroupingSize(3);
		nf.setDecimalFormatSymbols(s);
		nf.setMinimumFractionDigits(decimalPrecision);
		nf.setMaximumFractionDigits(decimalPrecision);
		nf.setDecimalFormatSymbols(s);

		return nf;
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
	
	public Reading getReadingFromResultSet(ResultSet rs) throws SQLException {
		Reading reading = new Reading();
		reading.setTimestamp(rs.getLong("timestamp"));
		reading.setSensorId(rs.getString("sensor_id"));
		reading.setMeasurementType(rs.getString("measurement_type"));
		reading.setUom(rs.getString("uom"));
		reading.setValue(rs.getDouble("value"));
		return reading;
	}


	// Given a device serial number and sensor serial number, retrieve the sequence number of the
	// corresponding column in the exported data
	public Integer getColumnSequenceNum(String deviceSnSensorSn)
	{
		return sensorSeqNumMap.get(deviceSnSensorSn);
	}
	

	private void createCustomTimeZone() {
		// Based on the time of the earliest reading
		Long earliestReadingTime = getEarliestTime();
		// earliestReadingTime is null when no reading was written.
		customTimezone = new CustomTimeZone(queryTimezone, earliestReadingTime);
	}


	private void initializeData() throws TooManyQueryRowsException {
		CsvWriter tempCsvWriter = null;
		try {
			tempDataFile = File.createTempFile("data_export_temp", ".csv", new File(USER_DATA_FILE_DIR));
			
			tempCsvWriter = new CsvWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempDataFile), "UTF-8")), DEFAULT_DATA_SEPARATOR);
			
			//Write temp file
			
			log.debug("writing query results to temp file:" + tempDataFile.getAbsolutePath());
			// Rows are counted before the "unknown" skip below, so skipped rows still count toward
			// the limit.
			while(resultSet.next()) {
				numQueryResultRows++;
				Reading r = getReadingFromResultSet(resultSet);
				
				SosMeasurementInfo mi = new SosMeasurementInfo();
				mi.setMeasurementType(r.getMeasurementType());
				mi.setUom(r.getUom());
				if(sensorSosMeasurementInfoMap.containsKey(r.getSensorId())) {
					List<SosMeasurementInfo> measurementInfoList = sensorSosMeasurementInfoMap.get(r.getSensorId());
					if (sensorSosMeasurementInfoMap.get(r.getSensorId()).contains(mi))
					{

					}
					else if("unknown".equalsIgnoreCase(mi.getMeasurementType()))
					{
						//Do nothing for now
					}
					else
					{
						measurementInfoList.add(mi);
					}
				} else {
					List<SosMeasurementInfo> measurementInfoList = new ArrayList<>();
					if(!"unknown".equalsIgnoreCase(mi.getMeasurementType()))
						measurementInfoList.add(mi);
					sensorSosMeasurementInfoMap.put(r.getSensorId(), measurementInfoList);
				}
				
				String sensorID = r.getSensorId();
				
				// Look for sensorIDs that contain the stats descriptor, like:
				// 0BCE611A-47:Hobo - TA:0-6DEA022Ax
				// 0BCE611A-47:Hobo - TA:0-6DEA022Am
				// 0BCE611A-47:Hobo - TA:0-6DEA022AA				
				// We need to keep track of whether or not these are being selected and if so, create 
				// an appropriate number of columns.
				if(sensorID.contains(MAX_CHAR) || sensorID.contains(MIN_CHAR) || sensorID.contains(AVG_CHAR) || sensorID.contains(STD_CHAR))
				{
					if(!seriesStatsMap.containsKey(sensorID))
					{
						seriesStatsMap.put(sensorID, MAX);
					}
				}
				
				String[] row = new String[5];
				row[0] = sensorID;
				row[1] = Long.toString(r.getTimestamp());
				row[2] = r.getMeasurementType();
				row[3] = r.getUom();
				row[4] = Double.toString(r.getValue());
				
				// These readings still counted toward the limit and still updated the measurement
				// info, but they do not touch the timestamps and are not written to the temp file.
				if("unknown".equalsIgnoreCase(row[2]))
				{
					log.error("Error, unknown meas type, skipping reading");
					continue;
				}
				
				//Always write to the temp file:
				updateSensorTimestamp(r.getSensorId(), r.getTimestamp());
				tempCsvWriter.writeRecord(row);

			}
			// A failed flush of the temp file is reported, not dropped below
			tempCsvWriter.flush();

			
	    	// Checked only after every row has been read and written, so the temp file still holds
	    	// all of them when the exception is thrown.
	    	if(numQueryResultRows >= maxQueryRows) {
	    		log.info("too many results, max is " + maxQueryRows);
	    		throw new TooManyQueryRowsException(query, maxQueryRows);
	    	}	    	
		} catch(IOException e) {
			log.error("IOException while initializing data: " + e.getMessage(), e);
			throw new RuntimeException("IOException while initializing data: " + e.getMessage(), e);
		} catch(SQLException se) {
			log.error("IOException while initializing data: " + se.getMessage(), se);
			throw new RuntimeException("SQLException while initializing data: " + se.getMessage(), se);
		} finally {
			try {
				// If creating the temp file failed, tempCsvWriter is null, and the resulting
				// exception is swallowed here. The writer is closed even when the flush fails.
				try {
					tempCsvWriter.flush();
				} finally {
					tempCsvWriter.close();
				}
			} catch (Exception e) 
			{
				
			}
		}

	}
	
	/**
	 * Keeps the overall earliest and latest times and the latest time seen for each sensor. The
	 * first reading sets all three.
	 */
	protected void updateSensorTimestamp(String sensorId, long timestamp) {
		
		if(earliestTime == null || timestamp < earliestTime) {
			earliestTime = timestamp;
		}
		
		if(latestTime == null || timestamp > latestTime) {
			latestTime = timestamp;
		}
		
		if(!latestSensorMeasurementTimes.containsKey(sensorId)) {
			latestSensorMeasurementTimes.put(sensorId, timestamp);
			return;
		}
		
		long currentTimestamp = latestSensorMeasurementTimes.get(sensorId);
		if(timestamp > currentTimestamp) {
			latestSensorMeasurementTimes.put(sensorId, timestamp);
		}
	}
	
	protected long getNumQueryResultRows() {
		return numQueryResultRows;
	}
	
	
	private DeviceSensors getLatestDeviceSensor(DataQueryDeploymentSensor dataQueryDeploymentSensor) {
		
		String dataQuerySensorSn = dataQueryDeploymentSensor.getSensor().getSerialNumber();
		Devices dataQueryDevice = dataQueryDeploymentSensor.getDataQueryDeploymentId().getDeployment().getDeviceId();
		List<DeviceSensors> deviceSensorList = dataQueryDevice.getDeviceSensorsCollection();
		
		DeviceSensors latestDeviceSensor = null;
		for(DeviceSensors ds : deviceSensorList) {
			String deviceSn = ds.getDeviceId().getSerialNumber();
			String sensorSn = ds.getSensorId().getSerialNumber();
			if(!sensorSn.equals(dataQuerySensorSn) || !deviceSn.equals(dataQueryDevice.getSerialNumber())) {
				continue;
			}
			
			// The active one is chosen wherever it stands; otherwise the one with the highest id.
			if(latestDeviceSensor == null || ds.isActive() || ds.getId() > latestDeviceSensor.getId()) {
				if(ds.isActive()) {
					//There will only be 1 active sensor in the list
					latestDeviceSensor = ds;
					break;
				} else {
					latestDeviceSensor = ds;
				}
			}
		}
		
		if(latestDeviceSensor == null) {
			throw new RuntimeException("Could not find device sensor for device sn: " + dataQueryDevice.getSerialNumber() + " sensor sn: " + dataQuerySensorSn);
		}
		
		return latestDeviceSensor;
		
	}

    private boolean isSensorFlexsmartOrScaled(Deployments deployment, Sensors sensor)
    {
    	Devices device = deployment.getDeviceId();
        List<DeviceSensors> deviceSensors;

        try
        {
        	deviceSensors = device.getActiveDeviceSensorsCollection();
        }
        catch (Exception e)
        {
            // Falls back to a database lookup whenever reading the device's collection throws, and
            // caches that result on the device.
            deviceSensors = new DeviceSensorsFacade().findByDeviceId(device.getId());
            device.setDeviceSensorsCollection(deviceSensors);
        }
        
        for (DeviceSensors ds : deviceSensors)
        {
            if (ds.getSensorId().getSerialNumber().equals(sensor.getSerialNumber()))
            {
                if (ds.getSensorId().isFlexsmart())
                {
                	this.log.debug("Sensor is a flexsmart sensor, ignoring matching sos record against aurora db");
                    return true;
                }
                else
                {
                	
                	// A non-flexsmart sensor counts only if it has active scaled series. Otherwise
                	// the search continues with the next device sensor that has the same serial
                	// number.
                	if(ds.getActiveScaledSeriesCollection() == null || ds.getActiveScaledSeriesCollection().isEmpty()) {
                		continue;
                	}
                	
                    this.log.debug("Sensor has scaled series, ignoring matching sos record against aurora db");
                    return true;
                }
            }
        }
        
        //No active device_sensor matches, will continue below
        return false;
    }    
    
    private boolean isSensorScaled(Deployments deployment, Sensors sensor)
    {
    	Devices device = deployment.getDeviceId();
        List<DeviceSensors> deviceSensors;

        try
        {
        	deviceSensors = device.getActiveDeviceSensorsCollection();
        }
        catch (Exception e)
        {
            deviceSensors = new DeviceSensorsFacade().findByDeviceId(device.getId());
            device.setDeviceSensorsCollection(deviceSensors);
        }
        
        for (DeviceSensors ds : deviceSensors)
        {
            if (ds.getSensorId().getSerialNumber().equals(sensor.getSerialNumber()))
            {
            	if(ds.getActiveScaledSeriesCollection() == null || ds.getActiveScaledSeriesCollection().isEmpty())
            	{
            		continue;
            	}

            	this.log.debug("Sensor has scaled series, ignoring matching sos record against aurora db");
            	return true;
                
            }
        }
        
        //No active device_sensor matches, will continue below
        return false;
    }        
    
    
    private ScaledSeries getMaxScaledSeriesFromDeviceSensor(DeviceSensors deviceSensor, SosMeasurementInfo sosMeasurementInfo) {
    	
    	List<ScaledSeries> scaledSeriesList = deviceSensor.getActiveScaledSeriesCollection();
    	ScaledSeries maxScaledSeries = null;
    	
    	if(scaledSeriesList == null || scaledSeriesList.isEmpty()) {
    		return null;
    	}
    	
    	for(ScaledSeries ss: scaledSeriesList) {
    		
    		// When sosMeasurementInfo is given, only series in its unit are considered. The
    		// highest id among them wins.
    		if(sosMeasurementInfo != null && !ss.getUnit().equals(sosMeasurementInfo.getUom())) {
    			continue;
    		}
    		
    		if(maxScaledSeries == null || ss.getId() > maxScaledSeries.getId()) {
    			maxScaledSeries = ss;
    		}
    	}
    	
    	
    	return maxScaledSeries;
    	
    }
    
    private FlexsmartSensors getMaxFlexsmartConfigFromDeviceSensor(DeviceSensors deviceSensor, SosMeasurementInfo sosMeasurementInfo) {
    	Collection<FlexsmartSensors> flexsmartList = deviceSensor.getSensorId().getFlexsmartSensorsCollection();
    	FlexsmartSensors maxFlexsmartSensor = null;
    	
    	if(flexsmartList == null || flexsmartList.isEmpty()) {
    		return null;
    	}
    	
    	for(FlexsmartSensors fs : flexsmartList) {
    		
    		// Both the unit and the measurement type have to match. The highest id among the
    		// matches wins.
    		if(sosMeasurementInfo != null && (!fs.getUnitOfMeasure().equals(sosMeasurementInfo.getUom()) || !fs.getMeasurementType().equals(sosMeasurementInfo.getMeasurementType()))) {
    			continue;
    		}
    		
    		if(maxFlexsmartSensor == null || fs.getId() > maxFlexsmartSensor.getId()) {
    			maxFlexsmartSensor = fs;
    		}
    	}
    	
    	
    	return maxFlexsmartSensor;
    	
    }    
    
	private SeriesInfo createSeriesInfo(DataQueryDeploymentSensor sensorData, SosMeasurementInfo sosMeasurementInfo, String statsIndicator)
	{
		
		// Searches active device sensors first, and falls back to all of them only when none
		// matches.
		DeviceSensors deviceSensor = getDeviceSensorForSosMeasurementType(sensorData.getDataQueryDeploymentId().getDeployment(), sensorData.getSensor(), sosMeasurementInfo, true);
		if(deviceSensor == null) {
			log.debug("No active device sensor found, searching inactive ones.");
			
			deviceSensor = getDeviceSensorForSosMeasurementType(sensorData.getDataQueryDeploymentId().getDeployment(), sensorData.getSensor(), sosMeasurementInfo, false);
		}

		boolean isSensorFlexsmartOrScaled = isSensorFlexsmartOrScaled(sensorData.getDataQueryDeploymentId().getDeployment(), sensorData.getSensor());
		
		boolean isSensorScaled = isSensorScaled(sensorData.getDataQueryDeploymentId().getDeployment(), sensorData.getSensor());

		SeriesInfo seriesInfo = new SeriesInfo();
		System.out.println("Stats indicator: " + statsIndicator);
		seriesInfo.setStatsIndicator(statsIndicator);
		
		
		try
		{
			Measurement om = MeasurementFactory.createForSensor(sensorData.getSensor(), isSensorScaled);
			if(om == null)
			{
				log.error("Failed to create Measurement for sensor " + sensorData.getSensor().getSerialNumber()
						+ " with measurement type " + sensorData.getSensor().getMeasurementType());
			}
			
			DeviceSensors latestDeviceSensor = getLatestDeviceSensor(sensorData);
			
			// Without SOS info, or for a plain sensor, the configuration comes from the device
			// sensor: a scaled series first, then a flexsmart config, then the regular
			// coefficients. Otherwise the units come from the SOS info.
			if(deviceSensor != null && (sosMeasurementInfo == null || !isSensorFlexsmartOrScaled)) {
				//scaled series
				ScaledSeries scaledSeries = getMaxScaledSeriesFromDeviceSensor(deviceSensor, sosMeasurementInfo);
				if(scaledSeries != null) {
					om.setUnits(scaledSeries.getUnit(), om.getUnitIndex());
					om.setLongProp(scaledSeries.getName());
					om.setProp(scaledSeries.getName());
					log.debug("** new changes for getting scaling config for " + latestDeviceSensor.getSensorId().getSerialNumber());
					om.createValuePattAndRoundingVal(latestDeviceSensor);
					
				} else {
					
					FlexsmartSensors flexsmartSensor = getMaxFlexsmartConfigFromDeviceSensor(deviceSensor, sosMeasurementInfo);
					if(flexsmartSensor != null) {
						om.setUnit(flexsmartSensor.getUnitOfMeasure());
						om.setLongProp(flexsmartSensor.getMeasurementType());
						om.setProp(flexsmartSensor.getMeasurementTypeShort());
						
						om.createValuePattAndRoundingVal(deviceSensor);
					} else {
						log.debug("Found regular sensor: " + latestDeviceSensor.getSensorId().getSerialNumber());
						deviceSensor.populateConversionCoefficients();
						deviceSensor.populatePrecisionMultipliers();

						om.populate(deviceSensor);
					}
					
				}
				
			} else {
				// sosMeasurementInfo is null here only when deviceSensor is null as well, and in
				// that case the catch below logs and rethrows it.
				om.setUnits(sosMeasurementInfo.getUom(), om.getUnitIndex());
				om.setLongProp(sosMeasurementInfo.getMeasurementType());
				om.setProp(sosMeasurementInfo.getMeasurementType());
				log.debug("** new changes for getting scaling config for " + latestDeviceSensor.getSensorId().getSerialNumber());
				ScaledSeries scalingConfig = latestDeviceSensor.getScalingConfig();
				int basePrecision = Channel.computeBasePrecisionForScaling(latestDeviceSensor, scalingConfig);
				log.debug("base precision is: " + basePrecision);
				om.createValuePattAndRoundingVal(latestDeviceSensor);
				
				ScaledSeries scaledSeries = getMaxScaledSeriesFromDeviceSensor(latestDeviceSensor, sosMeasurementInfo);
				if(scaledSeries != null) {
					om.setUnits(scaledSeries.getUnit(), om.getUnitIndex());
					om.setLongProp(scaledSeries.getName());
					om.setProp(scaledSeries.getName());
					log.debug("** new changes for getting scaling config for " + latestDeviceSensor.getSensorId().getSerialNumber());
					om.createValuePattAndRoundingVal(latestDeviceSensor);
				}				
			}
			// Flexsmart sensors have a single unit. Otherwise, a measurement with several units
			// uses the preferred US index for US and index 0 for anything else.
			if(isSensorFlexsmartOrScaled && !isSensorScaled)
			{
				//there's just one "unit"
				om.setUnitIndex(0);
			}
			else if(om.getUnitOptions().length > 1)
			{
				
				if(unitType == UnitType.US) {
					om.setUnitIndex(om.getPrefUSUnitIndex());
				} else {
					om.setUnitIndex(0);	
				}

			} else if(unitType == UnitType.SI || unitType == null)
			{
				//Just a sanity check
				om.setUnitIndex(0);
			}
			
			seriesInfo.setMeasurement(om);
			seriesInfo.setDataQueryDeploymentSensor(sensorData);
			seriesInfo.setDeviceSensors(deviceSensor);
			//TODO: Make sure sosMeasurement does not get overridden somewhere. (may need to copy)
			seriesInfo.setSosMeasurementInfo(sosMeasurementInfo);
			

	
			
			seriesInfo.setIsSensorScaled(isSensorScaled);
			if (isSensorFlexsmartOrScaled)
			{
				seriesInfo.setIsFlexsmartOrScaled(true);
			}
			else
			{
				UnitConverter unitConverter = null;
				try
				{
					unitConverter = UnitConverterFactory.createUnitConverter(deviceSensor.getSensorId().getMeasurementType());
					
				}
				catch (Exception e)
				{
					log.error("Exception creating unit converter, probably not a problem.");
				}
				seriesInfo.setUnitConverter(unitConverter);
			}
			
			//And now to create the custom NumberFormat
			if(useCustomNumberFormat) {
				String currentValuePattern = om.getCurrentDisplayFormat();
				// The decimal precision is the number of characters after the last '.' in the
				// positive part of the pattern. For example, "#,##0.00;-#,##0.00" gives 2.
				String[] numFormatParts = currentValuePattern.split(";");
				String posNumFormat = numFormatParts[0];
				
				int decPrecision = 0;
				if(posNumFormat.indexOf(".") != -1) {
					decPrecision = posNumFormat.substring(posNumFormat.lastIndexOf(".") + 1).length();
				}
				
				
				seriesInfo.setCustomNumberFormat(createCustomDecimalFormat(decPrecision));
				
			}
			
		}
		catch (Exception e)
		{
			log.error("Exception in createSeriesInfo().", e);
			throw new RuntimeException("Exception in createSeriesInfo(): " + e.getMessage(), e);
		}

		
		return seriesInfo;
		
	}

	private void buildSeriesInfoMap()
	{	
		log.debug("Building series info map.");
		SeriesInfo seriesInfo = null;
		SeriesInfo[] seriesInfoArray = null;
		List<SeriesInfo> seriesInfoList = new ArrayList<>();
     	try
    	{
    		seriesInfoArray = new SeriesInfo[sensorSeqNumMap.size()];
    		// Set an arbitrary delta counter to handle sensors that appear in the data but which aren't in the
    		// database:
    		int sensorListCount = 100000;
	        // Repeats the same all-sensors expansion as buildSensorDeploymentMap and
	        // buildSensorSeqNumMap, so it must add the same sensors in the same order for the
	        // column numbers looked up below to match the slots sized from sensorSeqNumMap.
	        for (DataQueryDeployment dep : query.getDataQueryDeploymentList())
	        {
	        	if(dep.getAllSensors() == 1)
				{
					Set<Sensors> sensorSet = new LinkedHashSet<>();
					Set<Sensors> deltaSensorSet = new LinkedHashSet<>();
					List<DeviceSensors> deviceSensors = dep.getDeployment().getDeviceId().getDeviceSensorsCollection();
					
					if(dep.getDataQueryDeploymentSensorList() != null)
					{
						// Get the list of sensors already in the query
						for(DataQueryDeploymentSensor s : dep.getDataQueryDeploymentSensorList())
						{	            				
							sensorSet.add(s.getSensor());            	    
						}
					}
					else
					{
						dep.setDataQueryDeploymentSensorList(new ArrayList<DataQueryDeploymentSensor>());
					}

					if (deviceSensors != null)
					{
						
						// First, sort the list of deviceSensors so that active ones show up first in the underlying list.
						Collections.sort(deviceSensors, new Comparator<DeviceSensors>() {
							public int compare(DeviceSensors d1, DeviceSensors d2) {
								if(d1.isActive() == d2.isActive()) {
									return d1.getSensorId().getSerialNumber().compareTo(d2.getSensorId().getSerialNumber());
								} else if(d1.isActive()) {
									return -1;
								} else {
									return 1;
								}
							}
						});
						// Get the list of sensors currently paired with the device including disconnected sensors
						for (DeviceSensors ds : deviceSensors)
						{
							Sensors sensor = ds.getSensorId();
							if(SensorUtilities.displayMeasurementType(sensor).equalsIgnoreCase("unknown"))
							{
								continue;
							}
							if(!sensorSet.contains(sensor))
							{
								sensorSet.add(sensor);
								deltaSensorSet.add(sensor);
							}
						}

						// And then add any missing sensors (disconnected or otherwise) to the datqueryDeploymentSensorList:
						for(Sensors sensor : deltaSensorSet)
						{
							DataQueryDeploymentSensor sen = new DataQueryDeploymentSensor();
							sen.setDataQueryDeploymentId(dep);
							sen.setDeviceSerialNumber(dep.getDeployment().getDeviceId().getSerialNumber());
							sen.setSensor(sensor);
							sen.setExportColumnSequenceNum(sensorListCount);
							dep.getDataQueryDeploymentSensorList().add(sen);
							sensorListCount++;
						}

					}
				}
	        	if(dep.getDataQueryDeploymentSensorList() != null)
	        	{
        			for(DataQueryDeploymentSensor dqDepSensor : dep.getDataQueryDeploymentSensorList())
        			{
        				
        				Sensors sensor = dqDepSensor.getSensor();
        	    		String sensorKey = dep.getDeployment().getDeviceId().getSerialNumber() + ":" + sensor.getSerialNumber();        	    		
        				// Unboxes the sequence number, so a sensor key missing from
        				// sensorSeqNumMap throws here and the whole build fails with a
        				// RuntimeException.
        				int colNum = getColumnSequenceNum(sensorKey);
        				List<SosMeasurementInfo> sosMeasurementInfoList = sensorSosMeasurementInfoMap.get(sensorKey);
        				SosMeasurementInfo sosMeasurementInfo = null;
        				if(sosMeasurementInfoList != null && !sosMeasurementInfoList.isEmpty()) {
        					// The most recently added measurement info is the one used for the
        					// main column.
        					sosMeasurementInfo = sosMeasurementInfoList.get(sosMeasurementInfoList.size() - 1);
        				}
        				
        				try
        				{
        		    		// If createSeriesInfo throws, this slot is left null (not the previous
        		    		// sensor's series), and the build fails below.
        		    		seriesInfo = createSeriesInfo(dqDepSensor, sosMeasurementInfo, "");
        				}
        				catch (Exception e)
        				{
        					log.error("Error creating SeriesInfo", e);
        					seriesInfo = null;
        				}
        				
        	    		// Slots are indexed by column sequence number, so a sensor with stats
        	    		// occupies its own slot followed by one slot for each selected stats
        	    		// indicator, in the order max, min, avg, std.
        	    		seriesInfoArray[colNum] = seriesInfo;	
        				
                		String[] statsIndicators = {MAX_CHAR, MIN_CHAR, AVG_CHAR, STD_CHAR};
                		for(String statsSensorID : statsIndicators)
                		{   
                			// Determine whether any stats are even to be included with the query, Max, Min, Avg, etc.
                			if(seriesStatsMap.containsKey(sensorKey + statsSensorID))
                			{
                				//Need to create another series for each of the stats. //NOTE: The array indicies need to match
                				//the colSquenceNumMap, or some of the stats columns won't be populated
                				colNum++;
                				SeriesInfo seriesInfoStats = null;
                				try
                				{
                					seriesInfoStats = createSeriesInfo(dqDepSensor, sosMeasurementInfo, statsSensorID);
                				} catch(Exception e)
                				{
                					log.error("Error creating SeriesInfo for stats channel: " + statsSensorID, e);
                				}
                        		
                        		
        		        		seriesInfoArray[colNum] = seriesInfoStats;
                			}
                		} 
        			}
	        	}
	        }
	        //Find "index" in SeriesInfo list and match sensorKey to sensorSosMeasurementInfoMap
	        for(int i = 0; i < seriesInfoArray.length; i++)
	        {
				log.debug("Index: " + i);
	        	SeriesInfo si = seriesInfoArray[i];
	        	// A slot left null throws here, and the whole build then fails with a
	        	// RuntimeException.
	        	String sensorKey = si.getSensorKey();
	        	log.debug("Sensor Key: " + sensorKey);
	        	
				List<SosMeasurementInfo> sensorSosMeasurementInfoList = sensorSosMeasurementInfoMap.get(sensorKey);
				
				
				// A sensor reporting more than one measurement type or unit gets one series per
				// distinct combination. For example, readings in degC and degF give two columns
				// for the same sensor key.
				if(sensorSosMeasurementInfoList != null && sensorSosMeasurementInfoList.size() > 1)
				{
					for(SosMeasurementInfo mi : sensorSosMeasurementInfoList)
					{
						if (mi.equals(si.getSosMeasurementInfo()))
						{
							//If it matches, leave existing series info alone - it's fine
							seriesInfoList.add(si);
						}
						
						else
						{
							log.debug("Adding new SeriesInfo for measurement: " + mi.getMeasurementType());
							// The series' own stats indicator: "" on a main column, whatever the
							// sensor serial ends in.
							String statsChar = si.getStatsIndicator();
							SeriesInfo newSi = createSeriesInfo(si.getDataQueryDeploymentSensor(), mi, statsChar);
							//This will really only happen when there are two units for same sensor, like degC and degF
							seriesInfoList.add(newSi);
						}
					}
				}
				else
				{
					seriesInfoList.add(si);
				}
	        }
	        
	        //Now we can write this new object list to the seriesInfoMap
	        for(int i = 0; i < seriesInfoList.size(); i++)
	        {
	        	SeriesInfo si = seriesInfoList.get(i);
	        	String sensorKey = si.getSensorKey();
	        	si.setColumnIndex(i);
	        	
	        	// A sensor key maps to all of its columns: the main column, any extra unit
	        	// columns, and its stats columns.
	        	if(seriesInfoMap.containsKey(sensorKey)) {
	        		seriesInfoMap.get(sensorKey).add(si);
	        	} else {
	        		List<SeriesInfo> newList = new ArrayList<>();
	        		newList.add(si);
	        		seriesInfoMap.put(sensorKey, newList);
	        	}
	        }
        
    	}
    	catch(Exception e)
    	{
    		log.error("Error building series info map: " + e.getMessage(), e);
    		throw new RuntimeException("Error building series info map: " + e.getMessage(), e);
    	}  			
	}
	
	private DeviceSensors getLatestDeviceSensorFromDeployment(Deployments deployment, Sensors sensor) {
		
		DeviceSensors latestDeviceSensor = null;
		
		for (DeviceSensors ds : deployment.getDeviceId().getDeviceSensorsCollection())
		{
			//Match using sensor serial number
			if(ds.getSensorId().getSerialNumber().equals(sensor.getSerialNumber())) {
				if(ds.isActive()) {
					return ds;
				} else if(latestDeviceSensor == null || ds.getId() > latestDeviceSensor.getId()) {
					latestDeviceSensor = ds;
				}
			}
		}	
		
		if(latestDeviceSensor != null) {
			return latestDeviceSensor;	
		} else {
			throw new RuntimeException("DeviceSensor not found for serial number:" + sensor.getSerialNumber());
		}
				
	}

	// Finds the device sensor of the given sensor whose measurement type and unit match the given SOS measurement info.
	// Returns null for flexsmart sensors, sensors with scaled series, or when nothing matches.
	// TODO: Use UnitConverterFactory, and log.error() if unable to match
	protected DeviceSensors getDeviceSensorForSosMeasurementType(Deployments deployment, Sensors sensor, SosMeasurementInfo sosMeasurementInfo, boolean getActiveOnly) {

		Devices device = deployment.getDeviceId();
        List<DeviceSensors> deviceSensors;

        try
        {
        	if(getActiveOnly) {
        		deviceSensors = device.getActiveDeviceSensorsCollection();
        	} else {
        		deviceSensors = device.getDeviceSensorsCollection();
        	}
        	
        	
        }
        catch (Exception e)
        {
            deviceSensors = new DeviceSensorsFacade().findByDeviceId(device.getId());
            device.setDeviceSensorsCollection(deviceSensors);
        }    
        
        
        // With no SOS info, the deployment's latest device sensor is used, and getActiveOnly has
        // no effect.
        if(sosMeasurementInfo == null) {
        	return getLatestDeviceSensorFromDeployment(deployment, sensor);
        }
        
        DeviceSensors currentActiveDeviceSensor = null;
        for (DeviceSensors ds : deviceSensors)
        {
            if (ds.getSensorId().getSerialNumber().equals(sensor.getSerialNumber()))
            {
                // Returns null as soon as the first matching device sensor is flexsmart or has
                // scaled series.
                if (ds.getSensorId().isFlexsmart())
                {
                	this.log.debug("Sensor has scaled series or is a flexsmart sensor, ignoring matching sos record against aurora db");
                    
                    return null;
                }
                else
                {
                	
                	if(ds.getActiveScaledSeriesCollection() == null || ds.getActiveScaledSeriesCollection().isEmpty()) {
                		currentActiveDeviceSensor =  ds;
                		continue;
                	}
                	
                    this.log.debug("Sensor has scaled series or is a flexsmart sensor, ignoring matching sos record against aurora db");
                    return null;
                }

            }
        }        
        
        
        // A device sensor is returned only when the sensor's own measurement type equals the SOS
        // type and one of its units equals the SOS unit. The unit check is case-sensitive.
        if(sensor.getMeasurementTypeId() != null && sensor.getMeasurementType() != null) {
		    if (sensor.getMeasurementType().equals(sosMeasurementInfo.getMeasurementType()))
		    {
			    List<UnitOfMeasures> uomList = sensor.getMeasurementTypeId().getUnitOfMeasuresCollection();
			    for (UnitOfMeasures uom : uomList) 
			    {
				    if (uom.getUnitOfMeasure().equals(sosMeasurementInfo.getUom())) 
				    {
				    	if(currentActiveDeviceSensor == null) {
				    		return getLatestDeviceSensorFromDeployment(deployment, sensor);
				    	} else {
				    		return currentActiveDeviceSensor;
				    	}
					    	
				    }
			    }
		    }
	    }
        

	    return null;
		
	}
	
	/**
	 * An unrecognised indicator, including "", gives no suffix.
	 */
	public String getStatsDescriptor(String statsIndicator) {
		switch(statsIndicator) {
		case MAX_CHAR:
			return " - Max";
		case MIN_CHAR:
			return " - Min";
		case AVG_CHAR:
			return " - Avg";
		case STD_CHAR:
			return " - Std Dev";
		default:
			return "";
		
		}
	}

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

}
