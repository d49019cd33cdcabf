/*
 * Builds a CSV export whose first record is a YAML-style block describing the data format, each
 * logger and each series, followed by a column-name row and the readings. The constructor runs
 * init, which opens the temporary output file and counts the non-merge series. generateFile then
 * builds the YAML block in three sections, builds the column headers and hands the writer to
 * DWCsvHelper to write the rows. Device numbers assigned while the logger section is written are
 * stored in deviceIndexMap and read back by the series section, so those two steps must run in
 * that order.
 */
package com.quanora.data.file;

import com.csvreader.CsvWriter;
import com.quanora.aurora.entity.datadelivery.DataQuery;
import com.quanora.aurora.entity.datadelivery.DataQueryDWDevice;
import com.quanora.aurora.entity.datadelivery.DataQueryDWLoggerConfig;
import com.quanora.aurora.entity.datadelivery.ExportPreference;
import com.quanora.data.DWSensor;
import com.quanora.data.DWSeriesInfo;
import com.quanora.datadelivery.file.TooManyQueryRowsException;
import com.quanora.dw.entity.Device;
import com.quanora.dw.entity.LoggerConfig;
import com.quanora.dw.entity.Product;
import com.quanora.dw.entity.Sensor;
import com.quanora.dw.entity.User;
import com.quanora.dw.entity.manager.LoggerConfigFacade;
import com.quanora.dw.entity.manager.UserFacade;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class DWHobowareCsvGenerator extends DWFileGenerator {

	public static final String FILE_HEADER_SEPARATOR = "------------";
	public static final String END_OF_LINE = "\n";
	public static final String QUOTE = "\"";

	/**
	 * Accumulates the whole header block; appended to in order by the three header sections and
	 * written once as a single record.
	 */
	private StringBuilder yaml = new StringBuilder();
	private CsvWriter csvWriter;
	private String[] columnHeader;
	/**
	 * Maps a device serial number to the 1-based number used as that logger's YAML anchor, so each
	 * series can point back to its logger.
	 */
	private Map<String, Integer> deviceIndexMap;
	/**
	 * Count of non-merge series; sizes both the column header array and the ordered series array,
	 * so both rely on init having run first.
	 */
	private int numSeries = 0;
	private Logger log = Logger.getLogger(DWHobowareCsvGenerator.class);

	public DWHobowareCsvGenerator(DataQuery query, ExportPreference exportPreferences, ResultSet resultSet, UnitType unitType, long maxQueryRows, HashMap<Integer, DWSensor> sensorMap)
			throws TooManyQueryRowsException, IOException {
		super(query, exportPreferences, resultSet, unitType, maxQueryRows, sensorMap, null);
		init();
	}

	private void init() throws IOException {
		// The file comes from the inherited field and lives in the shared user data directory with
		// a random name, for example data_export123.csv.
		file = File.createTempFile("data_export", ".csv", new File(USER_DATA_FILE_DIR));

		char delimiter = ',';
		csvWriter = new CsvWriter(new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(file), "UTF-8")), delimiter);
		// Uses the same line break as END_OF_LINE, so the header block and the CSV records end
		// their lines alike.
		csvWriter.setRecordDelimiter('\n');

		// Compute the number of series columns needed
		for (Map.Entry<Integer, DWSeriesInfo> e : sensorSeriesInfoMap.entrySet()) {
			// Merge series get no column of their own, so only the others are counted.
			if (!e.getValue().isMerge()) {
				numSeries++;
			}
		}
	}

	/**
	 * Column 0 holds the row index and column 1 the time; each non-merge series fills column 2
	 * plus its column index. For example, short name Temp, stats label Max, unit C, config label
	 * Roof and sensor label North give "Temp - Max, C, Roof North".
	 */
	private void createColumnHeaderRow() {

		int numNonSeriesColumns = 2;

		// size array for the 'Index' and 'Time' columns plus the series columns
		columnHeader = new String[numNonSeriesColumns + numSeries];

		columnHeader[0] = "#";
		columnHeader[1] = "Time, " + getCustomTimeZone().getDisplayName();

		for (DWSeriesInfo seriesInfo : sensorSeriesInfoMap.values()) {
			if (seriesInfo.isMerge()) {
				// Skip the 'merge' series.
				continue;
			}

			// Assumes every non-merge series has a distinct column index from 0 to numSeries - 1;
			// otherwise the slot falls outside the array or leaves a gap.
			int colIndex = numNonSeriesColumns + seriesInfo.getColumnIndex();
			String seriesName = seriesInfo.getMeasurementType().getMeasurementTypeShort();
			String heading = seriesName;
			if (seriesInfo.getStatsIndicator() != StatsIndicator.NORMAL) {
				String statsDescriptor = seriesInfo.getStatsIndicator().getShortLabel();
				heading += " - " + statsDescriptor;
			}

			heading += ", " + seriesInfo.getUomDisplay();

			// Labels are added only when the preference is exactly 1. Empty or null labels are
			// skipped.
			if (exportPreferences.getIncludeSensorLabel() == 1) {
				String configLabel = DWSeriesHelper.getCurrentConfigLabel(seriesInfo);
				if ((configLabel != null) && (configLabel.length() > 0)) {
					heading += ", " + configLabel;
				}

				String sensorLabel = DWSeriesHelper.getCurrentSensorLabel(seriesInfo);
				if ((sensorLabel != null) && (sensorLabel.length() > 0)) {
					// With no config label, the sensor label follows a comma instead, for example
					// "Temp, C, North".
					if ((configLabel == null) || (configLabel.length() == 0)) {
						heading += ", " + sensorLabel;
					} else {
						heading += " " + sensorLabel;
					}
				}
			}

			columnHeader[colIndex] = heading;
		}
	}

	/**
	 * Writes the header block and the column row before the readings, so both must be fully built
	 * first.
	 */
	@Override
	public File generateFile() throws IOException {
		try {

			createHobowareHeader();
			createColumnHeaderRow();

			// The prepared header block is written as one record with quoting off. Quoting is then
			// turned back on for the column names, which contain commas.
			csvWriter.setUseTextQualifier(false);
			csvWriter.writeRecord(new String[] { yaml.toString() });

			csvWriter.setUseTextQualifier(true);
			csvWriter.writeRecord(columnHeader);

			DWCsvHelper.writeReadingsToFile(this, csvWriter, sensorSeriesInfoMap, true, false, dateFormatter, timeFormatter, dateTimeFormatter, false, "hwcsv", unitType);
			// A failed flush of the written file is reported, not dropped below
			csvWriter.flush();

			log.info("Wrote HWCSV file:" + file.getAbsolutePath());

		} finally {
			// Close errors are swallowed, so an exception thrown in the try block is the one that
			// reaches the caller.
			try {
				csvWriter.flush();
				csvWriter.close();
			} catch (Exception ex) {
				// Ignored
			}
		}

		return file;
	}

	/**
	 * Sections are appended in a fixed order. The logger section must come before the series
	 * section, because it fills deviceIndexMap.
	 */
	private void createHobowareHeader() {
		addDataFormatHeader();
		addLoggerInfoHeader();
		addSeriesInfoHeader();
		yaml.append(FILE_HEADER_SEPARATOR);
	}

	private void addDataFormatHeader() {
		//determine both if DST is in use and the GMT offset
		TimeZone customTimeZone = getCustomTimeZone();
		boolean bDST = customTimeZone.useDaylightTime();
		log.debug("CustomTimeZone using DST: " + bDST);
		// Converts the zone's offset from milliseconds to hours without daylight saving. For
		// example, -18000000 gives -5 and 19800000 gives 5.5.
		double rawOffsetHours = customTimeZone.getRawOffset()/3600000.0;

		// Prints up to three decimals and drops trailing zeros, so -5.0 prints as "-5".
		DecimalFormat df = new DecimalFormat("#.###");

		yaml.append("Data Format: ").append(END_OF_LINE);
		yaml.append("  dateTimeDelimiter: ").append(QUOTE).append(" ").append(QUOTE).append(END_OF_LINE);
		yaml.append("  decimalSeparator: ").append(QUOTE).append(".").append(QUOTE).append(END_OF_LINE);
		yaml.append("  dataDelimiter: ").append(QUOTE).append(",").append(QUOTE).append(END_OF_LINE);
		yaml.append("  dateFormat: ").append(getDateFormat().toPattern()).append(END_OF_LINE);
		yaml.append("  timeFormat: ").append(getTimeFormat().toPattern()).append(END_OF_LINE);
		yaml.append("  gmtOffset: ").append(df.format(rawOffsetHours)).append(END_OF_LINE);
		yaml.append("  daylightSavings: ").append(bDST).append(END_OF_LINE);
		yaml.append(END_OF_LINE);

	}

	private void addLoggerInfoHeader() {
		// Grab all devices used by the query
		int deviceNum = 0;
		// Numbering runs across all devices and configs starting at 1. If two configs share a
		// serial number, the later number replaces the earlier one in the map.
		deviceIndexMap = new HashMap<String, Integer>();
		yaml.append("Logger Info: ").append(END_OF_LINE);
		for (DataQueryDWDevice dwDevice : query.getDataQueryDWDeviceList()) {

			// An empty config list means all of the user's logger configs for that device are
			// listed, each looked up through the active user.
			if (dwDevice.getDataQueryDWLoggerConfigList().isEmpty()) {
				// No logger configs were specified. All logger configs are included.
				User currentUser = new UserFacade().findActiveById(query.getUser().getUserId());
				List<LoggerConfig> loggerConfigs = new LoggerConfigFacade().findByUserDevice(currentUser.getUserKey(), dwDevice.getDeviceKey(), false);
				for (LoggerConfig loggerConfig : loggerConfigs) {
					deviceNum++;
					Device device = loggerConfig.getDevice();
					Product p = device.getProduct();
					// A missing deployment number is written as 0.
					int deploymentNumber = loggerConfig.getDeploymentNumber() == null ? 0 : loggerConfig.getDeploymentNumber();

					// Keyed by serial number so series can reference their logger
					deviceIndexMap.put(device.getSerialNumber(), deviceNum);

					// Marks this entry as a YAML anchor such as &1, which the series entries refer
					// to as *1.
					yaml.append(" - &" + deviceNum).append(END_OF_LINE);
					yaml.append("    launchDescription: ").append(QUOTE).append(loggerConfig.getLabel()).append(QUOTE).append(END_OF_LINE);
					yaml.append("    model: ").append(p.getProductCode()).append(END_OF_LINE);
					yaml.append("    vendor: Onset Computer Corporation").append(END_OF_LINE);
					yaml.append("    serialNumber: ").append(device.getSerialNumber()).append(END_OF_LINE);
					yaml.append("    memorySize: ").append(p.getMemorySize()).append(END_OF_LINE);
					yaml.append("    firmwareVersion: ").append(device.getFirmwareVersion()).append(END_OF_LINE);
					yaml.append("    firmwareVersionRaw: 0").append(END_OF_LINE);
					yaml.append("    deploymentNumber: ").append(deploymentNumber).append(END_OF_LINE);
				}
			}

			else {
				// Otherwise only the configs named in the query are listed, each fetched by its
				// key.
				for (DataQueryDWLoggerConfig queryConfig : dwDevice.getDataQueryDWLoggerConfigList()) {
					deviceNum++;
					LoggerConfig lc = new LoggerConfigFacade().findByLoggerConfigKey(queryConfig.getLoggerConfigKey());
					Device device = lc.getDevice();
					Product p = device.getProduct();
					int deploymentNumber = lc.getDeploymentNumber() == null ? 0 : lc.getDeploymentNumber();

					// Keyed by serial number so series can reference their logger
					deviceIndexMap.put(device.getSerialNumber(), deviceNum);

					yaml.append(" - &" + deviceNum).append(END_OF_LINE);
					yaml.append("    launchDescription: ").append(QUOTE).append(lc.getLabel()).append(QUOTE).append(END_OF_LINE);
					yaml.append("    model: ").append(p.getProductCode()).append(END_OF_LINE);
					yaml.append("    vendor: Onset Computer Corporation").append(END_OF_LINE);
					yaml.append("    serialNumber: ").append(device.getSerialNumber()).append(END_OF_LINE);
					yaml.append("    memorySize: ").append(p.getMemorySize()).append(END_OF_LINE);
					yaml.append("    firmwareVersion: ").append(device.getFirmwareVersion()).append(END_OF_LINE);
					yaml.append("    firmwareVersionRaw: 0").append(END_OF_LINE);
					yaml.append("    deploymentNumber: ").append(deploymentNumber).append(END_OF_LINE);
				}
			}
		}
	}

	private void addSeriesInfoHeader() {

		// Add Series Info
		yaml.append("Series Info: ").append(END_OF_LINE);

		log.info("Building Series Info Header");

		// Order the series by column index
		DWSeriesInfo[] seriesInfoArray = new DWSeriesInfo[numSeries];
		// Places each non-merge series at its column index, so the series entries appear in the
		// same order as the CSV columns.
		for (DWSeriesInfo s : sensorSeriesInfoMap.values()) {
			if (s.isMerge()) {
				// Don't display the 'merge' series with the others.
				continue;
			}
			seriesInfoArray[s.getColumnIndex()] = s;
		}

		// Print the Series Info using the re-ordered array
		for (int i = 0; i < seriesInfoArray.length; i++) {

			// Expects every slot to be filled, matching the column-index rule used for the header
			// row.
			DWSeriesInfo seriesInfo = seriesInfoArray[i];

			// Skip series without a device serial number.
			Sensor sensor = seriesInfo.getSensor();
			String sn = seriesInfo.getDeviceSerialNumber();
			if ((sn == null) || (sn.length() == 0)) {
				continue;
			}

			// The serial number must have been registered by addLoggerInfoHeader. Otherwise get
			// returns null and unboxing it throws.
			int deviceIndex = deviceIndexMap.get(sn);
			String partNum = sensor.getProduct().getProductCode();
			Measurement om = seriesInfo.getMeasurement();

			String unitName = seriesInfo.getUomDisplay();
			int unitIndex = om.getUnitIndex();
			// These overrides replace the measurement's own unit index, and the first matching
			// branch wins. For example, psi only matches when the part number starts with "MX-".
			if (unitName.equals("inHg") || (unitName.equals("psi") && partNum.startsWith("MX-"))) {
				unitIndex = 4;
			}

			else if (unitName.equals("mph")) {
				unitIndex = 2;
			}

			else if (unitName.equals("mbar") && partNum.startsWith("T-VER-PXU")) {
				unitIndex = 5; // mbar of T-VER-PXU
			}

			else if (unitName.equals("in WC")) {
				unitIndex = 0;
			}

			String seriesName = seriesInfo.getMeasurementType().getMeasurementTypeName();
			if (seriesInfo.getStatsIndicator() != StatsIndicator.NORMAL) {
				String statsDescriptor = seriesInfo.getStatsIndicator().getShortLabel();
				seriesName += " - " + statsDescriptor;
			}

			// Strip off the package name
			String className = om.getClass().getName();
			// Takes the simple class name and ensures it starts with "OM". For example, Foo
			// becomes OMFoo, MFoo becomes OMFoo and Moisture becomes OMoisture.
			className = className.substring(className.lastIndexOf(".") + 1);
			if (className.startsWith("M")) {
				// Prefix the class name so it starts with "OM".
				className = "O" + className;
			} else {
				className = "OM" + className;
			}

			// Uses the full series name, including any stats suffix, together with the part
			// number.
			int channelType = MeasurementUtilities.getChanType(partNum, seriesName);

			String valuePattern;
			// A custom number format on the series takes precedence over the measurement's current
			// display format.
			if(seriesInfo.getCustomNumberFormat() != null){
				valuePattern = seriesInfo.getNumberFormatString();
			}else{
				valuePattern = om.getCurrentDisplayFormat();
			}

			yaml.append("  - name: ").append(QUOTE).append(seriesName).append(QUOTE).append(END_OF_LINE);
			yaml.append("    type: value").append(END_OF_LINE);
			yaml.append("    unitName: ").append(QUOTE).append(unitName).append(QUOTE).append(END_OF_LINE);
			yaml.append("    OMClassName: ").append(className).append(END_OF_LINE);
			yaml.append("    OMPartNumber: ").append(partNum).append(END_OF_LINE);
			yaml.append("    OMUnitIndex: ").append(unitIndex).append(END_OF_LINE);
			yaml.append("    OMChannelType: ").append(channelType).append(END_OF_LINE);
			yaml.append("    OMValuePattern: ").append(QUOTE).append(valuePattern).append(QUOTE).append(END_OF_LINE);

			// Indent 4 spaces and add a reference to the deviceId.
			yaml.append("    logger: *" + deviceIndex).append(END_OF_LINE);
		}
	}

}
