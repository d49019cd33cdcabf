package com.quanora.data.file;

import com.csvreader.CsvWriter;
import com.quanora.data.DWEventTypeInfo;
import com.quanora.data.DWSeriesInfo;
import com.quanora.datadelivery.file.TooManyQueryRowsException;
import com.quanora.dw.entity.Event;
import com.quanora.dw.entity.EventType;
import com.quanora.dw.entity.LoggerConfig;
import com.quanora.dw.entity.Sensor;
import com.quanora.measurement.UnitType;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DWCsvHelper {
	private static Logger log = Logger.getLogger(DWCsvHelper.class);
	static void writeReadingsToFile(DWFileGenerator fileGenerator, CsvWriter csvWriter, Map<Integer, DWSeriesInfo> seriesInfoMap, boolean addLineNumberColumn, 
			boolean addSeperateDateAndTimeColumns, SimpleDateFormat dateFormat, SimpleDateFormat timeFormat, SimpleDateFormat dateAndTimeFormat, 
			boolean skipDataPointFormat, String fileType, UnitType fileUnitType) throws IOException {

		int firstColumns = 0;  // The first columns are: Date, Time, Line number - where number is less than 3
		int additionalColumns = 0;  // Additional columns found beyond the first firstColumnsCount that are specific to sensors
		int eventsAdded = 0;

		for (Map.Entry<Integer, DWSeriesInfo> e : seriesInfoMap.entrySet()) {
			if (!e.getValue().isMerge()) {
				additionalColumns = additionalColumns + 1;
			}
		}
		
		if (fileGenerator.eventInfos != null && !fileGenerator.eventInfos.isEmpty()) {
			for (DWEventTypeInfo eventInfo : fileGenerator.eventInfos) {
				if (!eventInfo.isMerge()) {
					eventsAdded = eventsAdded + 1;
				}
			}
		}

		if (addLineNumberColumn) {
			firstColumns = firstColumns + 1;
		}

		if (addSeperateDateAndTimeColumns) {
			firstColumns = firstColumns + 2;
		} else {
			firstColumns = firstColumns + 1;
		}

		// Width = leading columns + non-merged sensors. For example, a line number plus separate
		// date and time gives 3, and 4 unmerged sensors bring the width to 7. Plain csv also
		// appends one column per non-merged event type.
		int columnCount = firstColumns + additionalColumns;
		
		// hwcsv should ignore events when figuring out the column index
		if (fileType.equalsIgnoreCase("csv") && fileGenerator.eventInfos != null && !fileGenerator.eventInfos.isEmpty()) {
			columnCount = columnCount + eventsAdded;
		}
		int lineNumber = 0;
		long lastTimestamp = -1;
		String[] currentCsvRow = null;

		// Loop until getNextReading returns null. Hitting the row limit returns at once, so the
		// partially built current row is never written and the export ends without it.
		while (true) {
			String[] data = null;
			try {
				data = fileGenerator.getNextReading();
			} catch (TooManyQueryRowsException e) {
				log.warn("Maximum number of query rows encountered. Export has been truncated.");
				return;
			}
			if (data == null) {
				break;
			}

			String sensorKey = data[0];
			String eventTypeKey = data[9];
			String loggerConfigKey = data[11];
			// The row layout is: 0 sensor key, 1 timestamp in ms, 4 SI value, 6 US value, 8 scaled
			// value, 9 event type key, 10 event value, 11 logger config key.
			long timestamp = Long.parseLong(data[1]);

			// hwcsv should ignore events
			if ( fileType.equalsIgnoreCase("hwcsv") && eventTypeKey != null) {
				continue;
			}
			
			// Sentinel for "no data point". It is kept when the sensor key is null or the chosen
			// column fails to parse.
			double value = -888.88;
			
			if (sensorKey != null) {
				try {
					// Pick reading in appropriate export unit type (US or SI) unless the sensor is scaled 
					// and can't be converted. Then pick the scaled value
					if (seriesInfoMap.get(Integer.valueOf(sensorKey)).getSensor().isScaled() && data[8] != null) {
						value = Double.parseDouble(data[8]);			
					}
					else if (fileUnitType == UnitType.US && data[6] != null) {
						value = Double.parseDouble(data[6]);
					}
					else if (data[4] != null) {
						value = Double.parseDouble(data[4]);
					}
				}
				catch (NumberFormatException nfe) {
					// for sensors (or mergeChildren) without reading values, their value stays -888.88 which is
					// written as a missing data point in csv/hwcsv
					log.warn("No Data Point available from sensor " + sensorKey + " with units " + (fileUnitType == UnitType.US ? "US" : "SI") +
							"  isScaled: " + seriesInfoMap.get(Integer.valueOf(sensorKey)).getSensor().isScaled() + "  and timestamp " + timestamp);
				}
			}

			// for sensor (or its mergeChildren) with no readings events are still exported.
			String eventValue = null;
			if (eventTypeKey != null) {
				eventValue = data[10];
			}

			// Readings arrive grouped by timestamp; a row is flushed only when the timestamp
			// changes, so every reading and event sharing one timestamp lands in the same row. A
			// reading that arrives out of order with the same timestamp as an earlier, already
			// flushed row starts a new row.
			if ( timestamp != lastTimestamp ) {
				if (lineNumber > 0) {
					csvWriter.writeRecord(currentCsvRow);
				}
				// Columns that get no value for this timestamp stay null in the array and are
				// written as empty fields.
				currentCsvRow = new String[columnCount]; 
				lineNumber = lineNumber + 1;
				int currentColumn = 0;
				if (addLineNumberColumn) {
					currentCsvRow[currentColumn] = Integer.toString(lineNumber);
					currentColumn = currentColumn + 1;
				}

				if (addSeperateDateAndTimeColumns) {							
					currentCsvRow[currentColumn++] = dateFormat.format(new Date(timestamp));
					currentCsvRow[currentColumn++] = timeFormat.format(new Date(timestamp));
				} else {
					currentCsvRow[currentColumn++] = dateAndTimeFormat.format(new Date(timestamp));
				}
			}
			lastTimestamp = timestamp;
			
			// readings and events of the same timestamp are added to the current row
			if ( sensorKey != null && eventTypeKey == null ) {
				// handle sensor reading and add to its column
				DWSeriesInfo seriesInfo = seriesInfoMap.get(Integer.valueOf(sensorKey));
				if (seriesInfo.isMerge()) {
					sensorKey = String.valueOf(seriesInfo.getMergeParent());
					// A merged child borrows its parent's column index and export sequence, so its
					// value overwrites whatever sits in the parent's column for this timestamp,
					// and the last one written wins.
					seriesInfo.setColumnIndex(seriesInfoMap.get(seriesInfo.getMergeParent()).getColumnIndex());
					seriesInfo.setPreferredExportSequenceNumber(seriesInfoMap.get(seriesInfo.getMergeParent()).getPreferredExportSequenceNumber());
				}
				
				if (fileType.equalsIgnoreCase("csv")) {
					if (sensorKey != null) {
						if (!skipDataPointFormat) {
							String valueAsString = null;
							// Now check if we have our "no data point" code and format for that
							if (value != -888.88) {
								value = seriesInfo.roundValue(value, fileUnitType);
								
								if (seriesInfo.getCustomNumberFormat() == null) {
									valueAsString = seriesInfo.getDataFormatter().format(value);
								} else {
									valueAsString = seriesInfo.getCustomNumberFormat().format(value);
								}
							} else { 
								valueAsString = Double.toString(value); 
							}
							currentCsvRow[firstColumns + seriesInfo.getColumnIndex()] = valueAsString;
						} else {
							currentCsvRow[firstColumns + seriesInfo.getColumnIndex()] = String.valueOf(value);
						}
					}
				} else if (fileType.equalsIgnoreCase("hwcsv")) {
					value = seriesInfo.roundValue(value, fileUnitType);
					
					currentCsvRow[firstColumns + seriesInfo.getColumnIndex()] = String.valueOf(value);
				}
			} else if (eventTypeKey != null && fileType.equalsIgnoreCase("csv") ) {
				// handle events and add to their columns at the end
				int currentEventColumn = firstColumns + additionalColumns;
				List<DWEventTypeInfo> eventInfos = new ArrayList<>(fileGenerator.eventInfos);
				for (DWEventTypeInfo eventInfo : eventInfos) {
					Event currEvent = eventInfo.getEvent();
					LoggerConfig currLoggerConfig = currEvent.getLoggerConfig();
					EventType currEventType = currEvent.getEventType();
					if (currEventType.getHasValue()) {
						Sensor currSensor = currEvent.getSensor();
						// A value-bearing event matches only on event type, logger config and
						// sensor together. Events without a value match on type and logger config
						// alone.
						if ((currEventType.getEventTypeKey().intValue() == Integer.parseInt(eventTypeKey)) 
								&& (currLoggerConfig.getLoggerConfigKey().intValue() == Integer.parseInt(loggerConfigKey)) 
								&& (currSensor.getSensorKey().intValue() == Integer.parseInt(sensorKey))) {
							try {
								// Pick reading in appropriate export unit type (US or SI) unless the sensor is scaled 
								// and can't be converted. Then pick the scaled value
								if (currSensor.isScaled() && data[8] != null) {
									eventValue = data[8];
								}
								else if (fileUnitType == UnitType.US && data[6] != null) {
									eventValue = data[6];
								}
								else {
									eventValue = data[4]; 
					
								}
							}
							catch (NumberFormatException nfe) {
								log.warn("No Data Point available from sensor " + sensorKey + " with units " + (fileUnitType == UnitType.US ? "US" : "SI") +
										"  isScaled: " + seriesInfoMap.get(Integer.valueOf(sensorKey)).getSensor().isScaled() + "  and timestamp " + timestamp);
							}

							// we need to get the seriesInfo which contains the format and round info for event.sensor to write out the event value
							DWSeriesInfo seriesInfo = seriesInfoMap.get(currSensor.getSensorKey());

							String eventValueAsString = null;
							if (fileType.equalsIgnoreCase("csv")) {
								if (skipDataPointFormat) {
									eventValueAsString = eventValue;
								} else {
									// A null or non-numeric value is written as the "no data point" code.
									Double eventValueAsDouble = -888.88;
									try {
										eventValueAsDouble = Double.parseDouble(eventValue);
									} catch (NumberFormatException | NullPointerException nfe) {
										log.warn("No event value available from sensor " + sensorKey + " and timestamp " + timestamp);
									}
									if (eventValueAsDouble != -888.88) {
										eventValueAsDouble = seriesInfo.roundValue(eventValueAsDouble, fileUnitType);
										
										if (seriesInfo.getCustomNumberFormat() == null) {
											eventValueAsString = seriesInfo.getDataFormatter().format(eventValueAsDouble);
										} else {
											eventValueAsString = seriesInfo.getCustomNumberFormat().format(eventValueAsDouble);
										}
									} else {
										eventValueAsString = Double.toString(eventValueAsDouble);
									}
								}
							} else if (fileType.equalsIgnoreCase("hwcsv")) {
								Double eventValueAsDouble = Double.parseDouble(eventValue);
								eventValueAsDouble = seriesInfo.roundValue(eventValueAsDouble, fileUnitType);
								
								eventValueAsString = String.valueOf(eventValueAsDouble);
							}

							if (eventInfo.isMerge()) {
								//The DWEventTypeInfo object will have an index for its mergeParent. Add the eventValue to the csvRow under the mergeParents' column.
								currentCsvRow[firstColumns + additionalColumns + eventInfo.getMergeParent()] = eventValueAsString;
							} else {
								currentCsvRow[currentEventColumn] = eventValueAsString;
							}
						}
					}
					else {
						if ((currEventType.getEventTypeKey().intValue() == Integer.parseInt(eventTypeKey)) 
								&&
								(currLoggerConfig.getLoggerConfigKey().intValue() == Integer.parseInt(loggerConfigKey))) {
							if (eventInfo.isMerge()) { 
								//The DWEventTypeInfo object will have an index for its mergeParent. Add the eventValue to the csvRow under the mergeParents' column.
								currentCsvRow[firstColumns + additionalColumns + eventInfo.getMergeParent()] = eventValue;
							} else {
								currentCsvRow[currentEventColumn] = eventValue;
							}
						}
					}
					if (!eventInfo.isMerge()) {
						currentEventColumn++;
					}
				}

			}
		}
		// Writes the final row, which is still pending because flushing happens only on a
		// timestamp change. When there were no readings at all, nothing is written.
		if (currentCsvRow != null) {
			csvWriter.writeRecord(currentCsvRow);
		}
	}
	
}
