/*
 * Writes a query's readings to a UTF-8 temp CSV file that starts with a YAML-like header block
 * describing the data format, each logger and each series. init opens the CsvWriter and counts all
 * series into numSeries, which sizes both the column header row and the series header array.
 * generateFile builds the header text in yaml in a fixed order: data format, then loggers, then
 * series. The series section looks up the device index map that the logger section fills, so that
 * order matters. It then writes the header, the column headings and the readings, which CsvHelper
 * streams from the inherited temp data file.
 */
package com.quanora.datadelivery.file;

import com.csvreader.CsvWriter;
import com.quanora.aurora.entity.Deployments;
import com.quanora.aurora.entity.Devices;
import com.quanora.aurora.entity.FlexsmartSensors;
import com.quanora.aurora.entity.Sensors;
import com.quanora.aurora.entity.datadelivery.DataQuery;
import com.quanora.aurora.entity.datadelivery.DataQueryDeployment;
import com.quanora.aurora.entity.datadelivery.ExportPreference;
import com.quanora.channel.Channel;
import com.quanora.datadelivery.SeriesInfo;
import com.quanora.measurement.Measurement;
import com.quanora.measurement.MeasurementUtilities;
import com.quanora.measurement.UnitType;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class HobowareCsvGenerator extends FileGenerator {
	
	public static final String FILE_HEADER_SEPARATOR = "------------";
	public static final String END_OF_LINE = "\n";
	public static final String QUOTE = "\"";
		
	/**
	 * Accumulates the whole header block, which generateFile writes as one unquoted record, so it
	 * must be complete before that write.
	 */
	private StringBuilder yaml = new StringBuilder();
	
	private CsvWriter csvWriter;
	private String[] columnHeader;
	/**
	 * Maps a device serial number to its 1-based position among the query's deployments; filled by
	 * addLoggerInfoHeader and read by addSeriesInfoHeader.
	 */
	private Map<String,Integer> deviceIndexMap;
	/**
	 * Total SeriesInfo entries across every list in seriesInfoMap, computed once in init.
	 */
	private int numSeries = 0;
	
	private Logger log = Logger.getLogger(HobowareCsvGenerator.class);
	
	public HobowareCsvGenerator(DataQuery query,ExportPreference exportPreferences,ResultSet resultSet, UnitType unitType, long maxQueryRows) throws TooManyQueryRowsException, IOException {
		super(query, exportPreferences, resultSet, false, unitType, maxQueryRows);
		// init reads the inherited seriesInfoMap, so it runs after the base constructor.
		init();
	}
	
	private void init() throws IOException {
		// output goes straight to a temp file
		file = File.createTempFile("data_export",".csv",new File(USER_DATA_FILE_DIR));
		
		char delimiter = ',';
		
		csvWriter = new CsvWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),"UTF-8")),delimiter);
		// Records end with a bare newline, matching the END_OF_LINE used inside the header text.
		csvWriter.setRecordDelimiter('\n');
		
		for(List<SeriesInfo> seriesInfoList : seriesInfoMap.values()) {
			numSeries += seriesInfoList.size();
		}
	}
	
	private void createColumnHeaderRow() {
		int numNonSeriesColumns = 2; // index and time
		// Two fixed columns precede the series, so with 3 series the array has 5 slots and column
		// indexes 0..2 land in slots 2..4.
		columnHeader = new String[numNonSeriesColumns+numSeries];
		columnHeader[0] = "#";
		columnHeader[1] = "Time, " + getCustomTimeZone().getDisplayName();
		
		for(List<SeriesInfo> seriesInfoList : seriesInfoMap.values()) {
			for(SeriesInfo seriesInfo : seriesInfoList) {
				// Placement needs each column index to be unique and below numSeries, otherwise a
				// slot keeps a null heading.
				int colIndex = numNonSeriesColumns + seriesInfo.getColumnIndex();
				Sensors sensor = seriesInfo.getSensor();
				
				String seriesName = seriesInfo.getMeasurement().getProp();
				
				String statsDescriptor = getStatsDescriptor(seriesInfo.getStatsIndicator());
				
				// The stats descriptor is appended directly to the property name, and the unit
				// follows after a comma, so a series "Temp" in °F without a descriptor becomes
				// "Temp, °F".
				String heading = seriesName + statsDescriptor + ", " + seriesInfo.getUomDisplay();
				
				// The sensor label is added only when the preference equals exactly 1, and null or
				// empty labels are skipped.
				if(exportPreferences.getIncludeSensorLabel() == 1) {
					String label = getCurrentSensorLabelForSeries(seriesInfo);
			    	if(label != null && label.length() > 0) {
			    		heading += ", " + label;
			    	}
				}
				columnHeader[colIndex] = heading;
			}
		}
	}
	
	@Override
	public File generateFile() throws IOException {
			try {
				createHobowareHeader();
				createColumnHeaderRow();
				
				// The header block goes out without a text qualifier so its own quotes and
				// newlines appear verbatim; the headings are then quoted because they contain
				// commas.
				csvWriter.setUseTextQualifier(false);
				csvWriter.writeRecord(new String[]{yaml.toString()});
				
				csvWriter.setUseTextQualifier(true);
				csvWriter.writeRecord(columnHeader);
				
				CsvHelper.writeReadingsToFile(tempDataFile,csvWriter,seriesInfoMap,true,false,dateFormatter,timeFormatter,dateTimeFormatter,false, "hwcsv");
				// A failed flush of the written file is reported, not dropped below
				csvWriter.flush();
			}
			finally {
				// Cleanup runs on success and failure alike; errors here are swallowed, so an
				// exception from the try block is the one that propagates.
				try {
					tempDataFile.delete();
				}
				catch(Exception ignore) {}
				try {
					csvWriter.flush();
					csvWriter.close();
				}
				catch(Exception ignore) {}
			}
			// The returned file is the CSV output, not tempDataFile, which the finally block has
			// already deleted.
			return file;
	}
	
	private void createHobowareHeader() {
		
		addDataFormatHeader();
		addLoggerInfoHeader();
		addSeriesInfoHeader();
		
		// No END_OF_LINE follows the separator; the record delimiter from writeRecord ends that
		// line.
		yaml.append(FILE_HEADER_SEPARATOR);
	}
	
	
	private void addDataFormatHeader() {
		TimeZone customTimeZone = getCustomTimeZone();
		boolean bDST = customTimeZone.useDaylightTime();
		log.debug("CustomTimeZone using DST: " + bDST);
		// The raw offset excludes DST; for example -18000000 ms gives -5.0, printed as "-5" by
		// #.###, and 19800000 ms gives "5.5".
		double rawOffsetHours = customTimeZone.getRawOffset() / (double)(1000 * 60 * 60);
		DecimalFormat df = new DecimalFormat("#.###");
		
		yaml.append("Data Format: ").append(END_OF_LINE);
		yaml.append("  dateTimeDelimiter: ").append(QUOTE).append(" ").append(QUOTE).append(END_OF_LINE);// no way to config this
		yaml.append("  decimalSeparator: ").append(QUOTE).append(".").append(QUOTE).append(END_OF_LINE); // no way to config this
 		yaml.append("  dataDelimiter: ").append(QUOTE).append(",").append(QUOTE).append(END_OF_LINE) ; // no way to config this
		yaml.append("  dateFormat: ").append(getDateFormat().toPattern()).append(END_OF_LINE);
		yaml.append("  timeFormat: ").append(getTimeFormat().toPattern()).append(END_OF_LINE);
		
		yaml.append("  gmtOffset: ").append(df.format(rawOffsetHours)).append(END_OF_LINE );
		// This records whether the zone observes DST at all, not whether DST is in effect now.
		yaml.append("  daylightSavings: ").append(bDST).append(END_OF_LINE );
		yaml.append(END_OF_LINE);
	}
	
	private void addLoggerInfoHeader() {
		int deviceNum = 0;
		deviceIndexMap = new HashMap<String,Integer>();
		
		yaml.append("Logger Info: ").append(END_OF_LINE);
		for(DataQueryDeployment dep : query.getDataQueryDeploymentList()) {
			// Incremented before use, so the first logger gets the anchor &1, which series entries
			// refer back to as *1.
			deviceNum++;
			Deployments deployment = dep.getDeployment();
			Devices deviceConfig = deployment.getDeviceId();
			// If a serial number appears in two deployments, the later number overwrites the
			// earlier one.
			deviceIndexMap.put(deviceConfig.getSerialNumber(), deviceNum);
			
			int deploymentId = deployment.getId();
			deployment.doPostLoadActions();
			String launchDescription = deployment.getLaunchDescription();
			
			yaml.append(" - &").append(deviceNum).append(END_OF_LINE);
			yaml.append("    launchDescription: ").append(QUOTE).append(launchDescription).append(QUOTE).append(END_OF_LINE);
			yaml.append("    model: ").append(deviceConfig.getProductId().getProductCode()).append(END_OF_LINE);
			yaml.append("    vendor: Onset Computer Corporation").append(END_OF_LINE);
			yaml.append("    serialNumber: ").append(deviceConfig.getSerialNumber()).append(END_OF_LINE);
			yaml.append("    memorySize: ").append(deviceConfig.getMemory()).append(END_OF_LINE);
			yaml.append("    firmwareVersion: ").append(deviceConfig.getFirmwareVersion()).append(END_OF_LINE);
			// firmwareVersionRaw is always written as 0.
			yaml.append("    firmwareVersionRaw: ").append(0).append(END_OF_LINE);
			yaml.append("    deploymentNumber: ").append(deploymentId).append(END_OF_LINE);
		}
	}
	
	private void addSeriesInfoHeader() {
		yaml.append("Series Info: ").append(END_OF_LINE);
		// Indexing by column index makes series entries follow the data column order; every index
		// from 0 to numSeries-1 must be filled.
		SeriesInfo[] seriesInfoArray = new SeriesInfo[numSeries];
		
		for(List<SeriesInfo> seriesList : seriesInfoMap.values()) {
			for(SeriesInfo s : seriesList) {
				seriesInfoArray[s.getColumnIndex()] = s;
			}
		}
		
		for(int i=0;i<seriesInfoArray.length;i++) {
			SeriesInfo seriesInfo = seriesInfoArray[i];
			Sensors sensor = seriesInfo.getSensor();
			
			// Unboxing the lookup requires the series' device serial to belong to one of the
			// query's deployments.
			int deviceIndex = deviceIndexMap.get(seriesInfo.getDeviceSerialNumber());
			String partNum = sensor.getProductId().getProductCode();
			
			Measurement om = seriesInfo.getMeasurement();
			String unitName = seriesInfo.getUomDisplay();
			String measType = seriesInfo.getMeasurementType();
			
			int unitIndex = getUnitIndex(om, measType, unitName);

			String seriesName = seriesInfo.getMeasurementType();
			// With no measurement type, only a flexsmart sensor whose config has no id gets a
			// name, taken from the last entry of its flexsmart sensors collection; otherwise the
			// name stays null and is appended as the text "null".
			if(seriesName == null) {
				if(sensor.isFlexsmart() && sensor.getFlexsmartConfig().getId() == null) {
					List<FlexsmartSensors> flexsmartSensors = new ArrayList<FlexsmartSensors>(sensor.getFlexsmartSensorsCollection());
					FlexsmartSensors latest = flexsmartSensors.get(flexsmartSensors.size()-1);
					seriesName = latest.getMeasurementTypeShort();
				}
			}
			
			// Keeps the simple class name and prefixes it so the result always starts with "OM":
			// "MTemp" becomes "OMTemp" and "Temperature" becomes "OMTemperature".
			String className = om.getClass().getName();
			className = className.substring(className.lastIndexOf(".") + 1);
			if(className.startsWith("M")) {
				className = "O" + className;
			}
			else {
				className = "OM" + className;
			}
			
			int channelType = MeasurementUtilities.getChanType(partNum,seriesName);
			
			// scaled sensors use a fixed channel type
			if(seriesInfo.isSensorScaled()) {
				channelType = Channel.CHAN_TYPE_SCALED;
			}
			
			String valuePattern = om.getCurrentDisplayFormat();
			
			String statsDescriptor = getStatsDescriptor(seriesInfo.getStatsIndicator());
			
			yaml.append("  - name: ").append(QUOTE).append(seriesName).append(statsDescriptor).append(QUOTE).append(END_OF_LINE);
			yaml.append("    type: value").append(END_OF_LINE);
			yaml.append("    unitName: ").append(QUOTE).append(unitName).append(QUOTE).append(END_OF_LINE);
			yaml.append("    OMClassName: ").append(className).append(END_OF_LINE);
			yaml.append("    OMPartNumber: ").append(sensor.getProductId().getProductCode()).append(END_OF_LINE);
			yaml.append("    OMUnitIndex: ").append(unitIndex).append(END_OF_LINE);
			yaml.append("    OMChannelType: ").append(channelType).append(END_OF_LINE);
			yaml.append("    OMValuePattern: ").append(QUOTE).append(valuePattern).append(QUOTE).append(END_OF_LINE);
			// A YAML alias pointing back to this series' logger anchor in Logger Info.
			yaml.append("    logger: *").append(deviceIndex).append(END_OF_LINE);
		}
	}
	
	// some units get a hardcoded index; otherwise the measurement's own unit index is used
	// unless it offers only one distinct unit option
	private int getUnitIndex(Measurement measurement, String measType, String units) {
		
		int unitIndex = measurement.getUnitIndex();
		
		String[] unitOptions = measurement.getUnitOptions();
		
		int length = unitOptions.length;
		// At least one unit option is required; with exactly one, optionTwo is "" and the method
		// later returns 0.
		String optionOne = unitOptions[0];
		String optionTwo = (length > 1) ? unitOptions[1] : "";
		System.out.println("Option one: " + optionOne + " Option two: " + optionTwo);
		
		
		// Fixed units win only when both arguments are non-null; for example "inHg" gives 4 for
		// any type, while "in WC" gives 0 only for Differential Pressure.
		if(measType != null && units != null) {
			if("inHg".equals(units)) {
				return 4;
			}
			
			if("mph".equals(units)) {
				return 2;
			}
		
			if("Differential Pressure".equals(measType)) {
				if("in WC".equals(units)) {
					return 0;
				}
				if("mbar".equals(units)) {
					return 5;
				}
			}
		}
		
		// Identical first two options also give 0; only distinct options fall through to the
		// measurement's own index.
		if(optionOne.equals(optionTwo)) {
			System.out.println("Options match returning index of zero;");
			return 0;
		}
		if(optionTwo.equals("")) {
			System.out.println("Only one unit option returning index of zero");
			return 0;
		}
		System.out.println("Options do not match returning: " + unitIndex);
		return unitIndex;
	}
}
