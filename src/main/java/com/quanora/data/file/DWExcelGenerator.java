package com.quanora.data.file;

import com.quanora.aurora.entity.datadelivery.DataQuery;
import com.quanora.aurora.entity.datadelivery.ExportPreference;
import com.quanora.data.DWEventTypeInfo;
import com.quanora.data.DWSensor;
import com.quanora.data.DWSeriesInfo;
import com.quanora.datadelivery.file.TooManyQueryRowsException;
import com.quanora.dw.entity.Event;
import com.quanora.dw.entity.EventType;
import com.quanora.dw.entity.LoggerConfig;
import com.quanora.dw.entity.Sensor;
import com.quanora.measurement.UnitType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * Generates an Excel file from data query results
 */
public class DWExcelGenerator extends DWFileGenerator {

	private SXSSFWorkbook workbook;
	private Sheet sheet;
	private Sheet eventSheet;
	private int sheetRowNum = 0;
	private int eventSheetRowNum = 0;
	private CellStyle boldCellStyle;
	private CellStyle dateCellStyle;
	private CellStyle timeCellStyle;
	private CellStyle dateTimeCellStyle;
	private final short FONT_SIZE = 12;		// Font size of heading and sub heading cell values
	private int numSeries = 0;
	private int numEventSeries = 0;
	private List<String> nonSeriesColumns = new ArrayList<String>();
	private int numRowColumns = 0;
	private int numEventRowColumns = 0;
	private Logger log = Logger.getLogger(DWExcelGenerator.class);
	
	public DWExcelGenerator(DataQuery query, ExportPreference exportPreferences, ResultSet resultSet, 
			UnitType unitType, long maxQueryRows, HashMap<Integer, DWSensor> sensorMap, List<Event> eventTypes) throws TooManyQueryRowsException, IOException {
		super(query, exportPreferences, resultSet, unitType, maxQueryRows, sensorMap, eventTypes);
		init();
	}

	private void init() throws IOException {
		// The export is written to a temporary .xlsx file in USER_DATA_FILE_DIR, and this file is
		// what generateFile returns.
		file = File.createTempFile("data_export", ".xlsx", new File(USER_DATA_FILE_DIR));
		// Only the most recent 100 rows stay in memory. Earlier rows are flushed to disk and can
		// no longer be read back or changed.
		workbook = new SXSSFWorkbook(100);		// supports datasets larger than memory, writes out rows to disk as they are created		
		sheet = workbook.createSheet(WorkbookUtil.createSafeSheetName(query.getQueryName()));
		
		// The event sheet is created only when there are event infos, so eventSheet stays null
		// otherwise.
		if (eventInfos != null && !eventInfos.isEmpty()) {
			eventSheet = workbook.createSheet(WorkbookUtil.createSafeSheetName("Event Data"));	
		}
		
		// Font used for "column headings" and "sub heading" cell values
		Font f = workbook.createFont();
        f.setBoldweight(Font.BOLDWEIGHT_BOLD);
        f.setFontHeightInPoints(FONT_SIZE);
		boldCellStyle = workbook.createCellStyle();
		boldCellStyle.setFont(f);
		
		// Cell styles used to specify how the date/time values are formatted
        CreationHelper ch = workbook.getCreationHelper();
        dateCellStyle = workbook.createCellStyle();
        dateCellStyle.setDataFormat(ch.createDataFormat().getFormat(dateFormatter.toPattern()));
        
        timeCellStyle = workbook.createCellStyle();
        timeCellStyle.setDataFormat(ch.createDataFormat().getFormat(timeFormatter.toPattern()));
        
        dateTimeCellStyle = workbook.createCellStyle();
        dateTimeCellStyle.setDataFormat(ch.createDataFormat().getFormat(dateTimeFormatter.toPattern()));
        
		// Get the number of series so we know how many columns the sheet has
		for (Map.Entry<Integer, DWSeriesInfo> e : sensorSeriesInfoMap.entrySet()) {
			if (!e.getValue().isMerge()) {
				numSeries++;
			}
		}
		
		// Get the number of event series so we know how many columns the sheet has
		if (eventInfos != null && !eventInfos.isEmpty()) {
			for (DWEventTypeInfo eventInfo : eventInfos) {
				if (!eventInfo.isMerge()) {
					numEventSeries++;
				}
			}
		}
	}
	
	/**
	 * Creates a column heading cell in the specified row
	 */
	private void writeColumnHeadingCell(Row row, String value, int cellNum) {
		Cell cell = row.createCell(cellNum);
		cell.setCellStyle(boldCellStyle);
		cell.setCellValue(value);		
	}
	
	/**
	 * Creates a heading cell 
	 */
	private void writeHeadingCell(Row row, String value, int cellNum, Sheet currentSheet) {
		Cell cell = row.createCell(cellNum);
		cell.setCellStyle(boldCellStyle);
		cell.setCellValue(value);
		
		// Merge heading cells across first 8 columns
		CellRangeAddress cra = new CellRangeAddress(row.getRowNum(), row.getRowNum(), 0, 7);
		currentSheet.addMergedRegion(cra);
	}
	
	/*
	 * Writes the file header
	 */
	private void writeHeader() throws IOException {
		// The option is stored as an int flag, and only 1 turns it on. The same holds for the
		// other export preferences.
		if (exportPreferences.getIncludeExportSettingsInHeader() == 1) {
			// Write export settings name
			Row row = sheet.createRow(sheetRowNum++);
			writeHeadingCell(row, "Export settings name: " + query.getQueryName(), 0, sheet);
			
			// Write the export criteria timeframe
			row = sheet.createRow(sheetRowNum++);
			writeHeadingCell(row, "Export timeframe: " + query.getTimeCriteriaAsString(), 0, sheet);
			
			// Display the timezone used to format the date/time values
			row = sheet.createRow(sheetRowNum++);
			writeHeadingCell(row, "Timezone: " + getCustomTimeZone().getDisplayName(),  0, sheet);
			
			// Since the number of columns is variable due to the number of data columns
			// we are going to end the heading section with an empty row to give the  
			// column heading cells some room.
			row = sheet.createRow(sheetRowNum++);
			writeHeadingCell(row, "", 0, sheet);	
		}
		
		if (exportPreferences.getIncludeLineNumber() == 1) {
			nonSeriesColumns.add("Line#");
		}
		
		// The order of these names sets the order of the leading columns, and writeReadings writes
		// cells in this same order.
		if (exportPreferences.getSeparateDateAndTime() == 1) {
			nonSeriesColumns.add("Date");
			nonSeriesColumns.add("Time");
		} else {
			nonSeriesColumns.add("Date");
		}		
		
		// Build the data set heading array
		log.debug("Creating header array with " + nonSeriesColumns.size() + " non-series columns and " + numSeries + "  series columns. seriesInfo has " + sensorSeriesInfoMap.size() + " entries.");
		// The array holds the fixed leading columns followed by one slot per non-merged series.
		String[] header = new String[nonSeriesColumns.size() + numSeries];
		for (int i=0; i<nonSeriesColumns.size(); i++) {
			header[i] = nonSeriesColumns.get(i);
		}
		
		for (Map.Entry<Integer, DWSeriesInfo> e : sensorSeriesInfoMap.entrySet()) {
			DWSeriesInfo seriesInfo = e.getValue();
			if (seriesInfo.isMerge()) continue; 
			
			Sensor sensor = seriesInfo.getSensor();
			
			// Will need to append stats indicator char if timeframe is not "Raw"
			StatsIndicator statsInd = seriesInfo.getStatsIndicator();
			
			String heading;
			if (statsInd == StatsIndicator.NORMAL) {
				if (exportPreferences.getIncludeSensorSn() == 1) {
					heading = seriesInfo.getMeasurementType().getMeasurementTypeName() + " (" + sensor.getProduct().getProductCode() + " " + seriesInfo.getDeviceSerialNumber() + ":" + sensor.getSerialNumber() + "), " + seriesInfo.getUomDisplay();
				} else {
					heading = seriesInfo.getMeasurementType().getMeasurementTypeName() + ", " + seriesInfo.getUomDisplay();
				}
			} else {
				if (exportPreferences.getIncludeSensorSn() == 1) {
					heading = seriesInfo.getMeasurementType().getMeasurementTypeName() + " - " + statsInd.getShortLabel() + " (" + sensor.getProduct().getProductCode() + " " + seriesInfo.getDeviceSerialNumber() + ":" + sensor.getSerialNumber() + statsInd.getShortChar() + "), " + seriesInfo.getUomDisplay();
				} else {
					heading = seriesInfo.getMeasurementType().getMeasurementTypeName() + " - " + statsInd.getShortLabel() + ", " + seriesInfo.getUomDisplay();
				}
			}
			
			if (exportPreferences.getIncludeSensorLabel() == 1) {
				String configLabel = DWSeriesHelper.getCurrentConfigLabel(seriesInfo);
				// When both labels are present they are joined by a space after a single comma. A
				// lone sensor label gets its own comma.
				if (configLabel != null && configLabel.length() > 0) {
					heading += ", " + configLabel;
				}
				String sensorLabel = DWSeriesHelper.getCurrentSensorLabel(seriesInfo);
				if (sensorLabel != null && sensorLabel.length() > 0) {
					if (configLabel != null && configLabel.length() != 0) {
						heading += " " + sensorLabel;
					} else {
						heading += ", " + sensorLabel;
					}
				}				
			}
			
			log.debug("Header for column " + (nonSeriesColumns.size() + seriesInfo.getColumnIndex()) + "  " + heading);	
			// Headings are placed by the series column index, not by map iteration order. Column
			// indexes of non-merged series must therefore cover 0..numSeries-1, or the header
			// array overflows or leaves gaps.
			header[nonSeriesColumns.size() + seriesInfo.getColumnIndex()] = heading;
		}
		
		// Write the column headings
		Row row = sheet.createRow(sheetRowNum++);
		
		// Freeze below this row
		sheet.createFreezePane(0, sheetRowNum, 0, sheetRowNum);
		
		for (int i=0; i< header.length; i++) {
			writeColumnHeadingCell(row, header[i], i);	
		}
	}
	
	/*
	 * Writes the event file header
	 */
	private void writeEventsHeader() throws IOException {
		// The event sheet repeats the main sheet's settings block so each sheet reads on its own.
		if (exportPreferences.getIncludeExportSettingsInHeader() == 1) {
			// Write export settings name
			Row row = eventSheet.createRow(eventSheetRowNum++);
			writeHeadingCell(row, "Export settings name: " + query.getQueryName(), 0, eventSheet);
			
			// Write the export criteria timeframe
			row = eventSheet.createRow(eventSheetRowNum++);
			writeHeadingCell(row, "Export timeframe: " + query.getTimeCriteriaAsString(), 0, eventSheet);
			
			// Display the timezone used to format the date/time values
			row = eventSheet.createRow(eventSheetRowNum++);
			writeHeadingCell(row, "Timezone: " + getCustomTimeZone().getDisplayName(),  0, eventSheet);
			
			// Since the number of columns is variable due to the number of data columns
			// we are going to end the heading section with an empty row to give the  
			// column heading cells some room.
			row = eventSheet.createRow(eventSheetRowNum++);
			writeHeadingCell(row, "", 0, eventSheet);	
		}
		
		// Build the data set heading array
		String[] header = new String[nonSeriesColumns.size() + numEventSeries];
		for (int i=0; i<nonSeriesColumns.size(); i++) {
			header[i] = nonSeriesColumns.get(i);
		}
		
		int eventTypeCounter = nonSeriesColumns.size();
		for (DWEventTypeInfo eventInfo : eventInfos) {
			if(eventInfo.isMerge()) continue;
			
			Event event = eventInfo.getEvent();
			LoggerConfig config = event.getLoggerConfig();
			EventType eventType = event.getEventType();
			
			if (exportPreferences.getIncludeSensorSn() == 1) {
				header[eventTypeCounter] =  eventType.getEventType() + " (" + config.getDevice().getProduct().getProductCode() + 
						" " + config.getDevice().getSerialNumber() + "), " + config.getLabel();
			} else {
				// Without the serial number the heading has a space before its comma, for example
				// "Type , label".
				header[eventTypeCounter] =  eventType.getEventType() + " " + ", " +config.getLabel();
			}
		
			if(eventInfo.getUnitOfMeasure() != null)
				header[eventTypeCounter] += ", " + eventInfo.getUomDisplay();
			
			eventTypeCounter++;
			
		}
		
		// Write the column headings
		Row row = eventSheet.createRow(eventSheetRowNum++);
		
		// Freeze below this row
		eventSheet.createFreezePane(0, eventSheetRowNum, 0, eventSheetRowNum);
		
		for (int i=0; i< header.length; i++) {
			writeColumnHeadingCell(row, header[i], i);	
		}
	}

	@Override
	public File generateFile() throws IOException {
		// Write the file header
		writeHeader();
		
		if (eventInfos != null && !eventInfos.isEmpty()) {
			// Write the event sheet header
			writeEventsHeader();
		}
		
		// Set the total number of columns for auto-sizing
		numRowColumns = nonSeriesColumns.size() + numSeries;
		// This counts every event info, merged ones included, while the event sheet has only
		// nonSeriesColumns plus numEventSeries heading columns. It also runs when eventInfos has
		// already been checked for null above.
		numEventRowColumns = nonSeriesColumns.size() + eventInfos.size();
		
		// Populate the data rows
		writeReadings();
		
		// If no data matched query criteria write "No Data Found" to file and size the columns appropriately
		if (getNumQueryResultRows() == 0L) {
			Row row = sheet.createRow(sheetRowNum++);
			Cell cell = row.createCell(0);
			cell.setCellValue("No Data Found");
			
			// Call auto sizing for each column
			for (int i=0; i<numRowColumns; i++) {
				sheet.autoSizeColumn(i);
			}

			// Merge heading cell across first 8 columns
			CellRangeAddress cra = new CellRangeAddress(row.getRowNum(), row.getRowNum(), 0, 7);
			sheet.addMergedRegion(cra);
		}
		
		// Write out workbook, then remove the streaming workbook's temporary files
		try (FileOutputStream fos = new FileOutputStream(file)) {
			workbook.write(fos);
		} finally {
			workbook.dispose();
		}
		
		return file;
	}
	
	/*
	 * Writes the data rows
	 */
	private void writeReadings() throws IOException {
		// Process the result set and write the data rows
		// Each row of the result set represents a single data point
		log.debug("Starting writeReadings()");
		
		boolean includeLineNumCol = exportPreferences.getIncludeLineNumber() == 1;
		boolean separateDateAndTimeCols = exportPreferences.getSeparateDateAndTime() == 1;
				
		Row row = null;
		Row eventRow = null;
		int dataRowNum = 0;
		int eventRowNum = 0;
		long lastReadingTimestamp = -1;
		long lastEventTimestamp = -1;
		String[] data = null;
		
		while(true) {
			data = null;
			
			try {
				
				// Reaching the row limit stops the export early but still writes the rows already
				// produced.
				data = getNextReading();
				
			} catch (TooManyQueryRowsException e) {
				
				log.warn("Maximum number of query rows encountered. Export has been truncated.");
				break;
				
			}
		
			if(data == null) break;
			
			String sensorKey = data[0];
			String eventTypeKey = data[9];
			String loggerConfigKey = data[11];
			
			// Each result row is either a sensor reading (sensor key set, no event type key) or an
			// event (event type key set). A row with neither key set writes nothing.
			if(sensorKey != null && eventTypeKey == null) {
				// if data represents a sensor
				long readingTimestamp = Long.parseLong(data[1]);
				// This value stays in place only when the chosen text field cannot be parsed. That
				// failure is logged, and the value is still rounded and written.
				double readingValue = -888.88;
			
				DWSeriesInfo seriesInfo = sensorSeriesInfoMap.get(Integer.valueOf(sensorKey));
				
				// A merged series has no column of its own. Its parent's column index and export
				// sequence are copied onto it, so its values land in the parent's column. The
				// parent must be present in sensorSeriesInfoMap.
				if(seriesInfo.isMerge()) {
					sensorKey = String.valueOf(seriesInfo.getMergeParent());
					seriesInfo.setColumnIndex(sensorSeriesInfoMap.get(seriesInfo.getMergeParent()).getColumnIndex());
					seriesInfo.setPreferredExportSequenceNumber(sensorSeriesInfoMap.get(seriesInfo.getMergeParent()).getPreferredExportSequenceNumber());
				}
				
				
				try {
					
					// Use the scaled value if the sensor is scaled and a scaled value is present
					
					if ( seriesInfo.getSensor().isScaled() && data[8] != null ) {
	
						readingValue = Double.parseDouble(data[8]);
								
					} else if(unitType == UnitType.US && data[6] != null) {
						
						readingValue = Double.parseDouble(data[6]);
						
					} else if (data[4] != null) {
						
						readingValue = Double.parseDouble(data[4]);
					
					}  
				} catch (NumberFormatException nfe){
					
					log.warn("No Data Point available form sensor " + sensorKey + " with units " + ((unitType == UnitType.US) ? "US" : "SI") + "  isScaled: " + seriesInfo.getSensor().isScaled() + "  and timestamp " + readingTimestamp);
						
				}
						
				// Readings sharing a timestamp go into one sheet row, one column per series. This
				// relies on the result set being ordered by timestamp; a timestamp seen again
				// later starts a new row.
				if ( readingTimestamp != lastReadingTimestamp ) {
					
					
					// Auto-sizing runs once, after the first data row is complete, so the widths
					// include data and not just headings. When dataRowNum is 1, row still refers
					// to that first data row. Missing cells are filled with empty strings so that
					// every column gets sized.
					if(dataRowNum == 1) {
						// On the second row of data resize the columns to fit the value widths
						log.debug("Resizing Excel sheet - " + numRowColumns + " columns");
						for (int i=0; i<numRowColumns; i++) {
							Cell c = row.getCell(i);
							if(c == null) {
								// Create an empty cell for each column that has none
								c = row.createCell(i);
								c.setCellValue("");
							} else if (c.getCellType() == Cell.CELL_TYPE_BLANK) {
								c.setCellValue("");
							}
							sheet.autoSizeColumn(i);
						}
					}
					
					// new row
					row = sheet.createRow(sheetRowNum++);
					
					dataRowNum++;
					int currColIndex = 0;

					// If the line number column is to be included write the line number value now
					if ( includeLineNumCol ) {
						Cell cell = row.createCell(currColIndex);
		                cell.setCellType(Cell.CELL_TYPE_NUMERIC);
						cell.setCellValue(dataRowNum);
						currColIndex++;
					}
						
					// Write out the formatted date and time value
					if ( separateDateAndTimeCols ) {
						Cell cell = row.createCell(currColIndex++);
						cell.setCellStyle(dateCellStyle);
						cell.setCellValue(dateFormatter.format(new Date(readingTimestamp)));
						cell = row.createCell(currColIndex++);
						cell.setCellStyle(timeCellStyle);
						cell.setCellValue(timeFormatter.format(new Date(readingTimestamp)));
					} else {
						Cell cell = row.createCell(currColIndex++);
						cell.setCellStyle(dateTimeCellStyle);
						cell.setCellValue(dateTimeFormatter.format(new Date(readingTimestamp)));						
					}

				}
				
				lastReadingTimestamp = readingTimestamp;
				
				// Ensure the reading value is rounded to the correct precision
				readingValue = seriesInfo.roundValue(readingValue, unitType);
				
				// The value column is the fixed leading columns plus the series column index. For
				// example, with Line#, Date and Time (3 columns) and column index 2, the value
				// goes to column 5.
				Cell readingCell = row.createCell(nonSeriesColumns.size() + seriesInfo.getColumnIndex());
                readingCell.setCellType(Cell.CELL_TYPE_NUMERIC);
				readingCell.setCellValue(readingValue);
			}
			else if(eventTypeKey != null) {
				// if data represents an event type
				long readingTimestamp = Long.parseLong(data[1]);
				String eventValue = data[10];
				
				if ( readingTimestamp != lastEventTimestamp ) {
					// This has the same one-time auto-size rule as the reading sheet, applied to
					// the first completed event row.
					if(eventRowNum == 1) {
						// On the second row of data resize the columns to fit the value widths
						log.debug("Resizing Excel sheet - " + numEventRowColumns + " columns");
						for (int i=0; i<numEventRowColumns; i++) {
							Cell c = eventRow.getCell(i);
							if(c == null) {
								// Create an empty cell for each column that has none
								c = eventRow.createCell(i);
								c.setCellValue("");
							} else if (c.getCellType() == Cell.CELL_TYPE_BLANK) {
								c.setCellValue("");
							}
							eventSheet.autoSizeColumn(i);
						}
					}
					
					// new row
					eventRow = eventSheet.createRow(eventSheetRowNum++);
					
					eventRowNum++;
					int currColIndex = 0;

					// If the line number column is to be included write the line number value now
					if ( includeLineNumCol ) {
						Cell cell = eventRow.createCell(currColIndex);
		                cell.setCellType(Cell.CELL_TYPE_NUMERIC);
						cell.setCellValue(eventRowNum);
						currColIndex++;
					}
						
					// Write out the formatted date and time value
					if ( separateDateAndTimeCols ) {
						Cell cell = eventRow.createCell(currColIndex++);
						cell.setCellStyle(dateCellStyle);
						cell.setCellValue(dateFormatter.format(new Date(readingTimestamp)));
						cell = eventRow.createCell(currColIndex++);
						cell.setCellStyle(timeCellStyle);
						cell.setCellValue(timeFormatter.format(new Date(readingTimestamp)));
					} else {
						Cell cell = eventRow.createCell(currColIndex++);
						cell.setCellStyle(dateTimeCellStyle);
						cell.setCellValue(dateTimeFormatter.format(new Date(readingTimestamp)));						
					}
				}
				
				lastEventTimestamp = readingTimestamp;
				
				int eventTypeCounter = 0;
				// Each event row is checked against every event type info. The column counter
				// moves only past non-merged entries, so it matches the heading order built in
				// writeEventsHeader.
				for (DWEventTypeInfo eventInfo : eventInfos) {
					Event event = eventInfo.getEvent();
					LoggerConfig config = event.getLoggerConfig();
					EventType eventType = event.getEventType();
					
					// Events that carry a value must also match on sensor key. Their value is
					// taken like a sensor reading and rounded using that sensor's series info.
					if(eventType.getHasValue()) { 
						Sensor sensor = event.getSensor();
						if (eventType.getEventTypeKey() == Integer.parseInt(eventTypeKey)
								&& config.getLoggerConfigKey() == Integer.parseInt(loggerConfigKey)
								&& sensor.getSensorKey() == Integer.parseInt(sensorKey)) {
							
							DWSeriesInfo seriesInfo = sensorSeriesInfoMap.get(sensor.getSensorKey());
							
							try {
								
								if ( sensor.isScaled() && data[8] != null ) {
									eventValue = data[8];
								} else if(unitType == UnitType.US && data[6] != null) {
									eventValue = data[6];
								} else {
									eventValue = data[4];
								}
								
							} catch (NumberFormatException nfe){
								
								log.warn("No Data Point available from sensor " + sensorKey + " with units " + ((unitType == UnitType.US) ? "US" : "SI") + "  isScaled: " + seriesInfo.getSensor().isScaled() + "  and timestamp " + readingTimestamp);
							
							}
							
							// Ensure the event value type is of double; a null or non-numeric value
							// is written as the "no data point" code
							Double eventValueDouble = -888.88;
							try {
								eventValueDouble = Double.parseDouble(eventValue);
							} catch (NumberFormatException | NullPointerException nfe) {
								log.warn("No event value available from sensor " + sensorKey + " and timestamp " + readingTimestamp);
							}
					
							// Ensure the reading value is rounded to the correct precision
							eventValueDouble = seriesInfo.roundValue(eventValueDouble, unitType);
							
							Cell eventCell = null;
							if(eventInfo.isMerge())
								eventCell = eventRow.createCell(nonSeriesColumns.size() + eventInfo.getMergeParent());
							else
								eventCell = eventRow.createCell(nonSeriesColumns.size() + eventTypeCounter);
							
			                // The cell type is set to string, but a Double is stored, which
			                // produces a numeric cell value.
			                eventCell.setCellType(Cell.CELL_TYPE_STRING);
			                eventCell.setCellValue(eventValueDouble);
						}
					} else {
					
						if(eventType.getEventTypeKey() == Integer.parseInt(eventTypeKey)
								&& config.getLoggerConfigKey() == Integer.parseInt(loggerConfigKey)) {
							Cell eventCell = null;
							if(eventInfo.isMerge())
								eventCell = eventRow.createCell(nonSeriesColumns.size() + eventInfo.getMergeParent());
							else
								eventCell = eventRow.createCell(nonSeriesColumns.size() + eventTypeCounter);
							
			                eventCell.setCellType(Cell.CELL_TYPE_STRING);
			                // Events without a value use the raw text from data[10].
			                eventCell.setCellValue(eventValue);
						}
					}
					if(!eventInfo.isMerge()) eventTypeCounter++;
				}
			}
		}
		
	}

	/**
	 * @return the event sheet
	 */
	public Sheet getEventSheet() {
		return eventSheet;
	}

	/**
	 * @param eventSheet the event sheet to set
	 */
	public void setEventSheet(Sheet eventSheet) {
		this.eventSheet = eventSheet;
	}

}
