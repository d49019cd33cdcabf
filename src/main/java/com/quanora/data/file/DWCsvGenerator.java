/*
 * Writes a query's readings to a temporary CSV file: the constructor hands everything to
 * DWFileGenerator, then init creates the file and a writer over it. generateFile writes the
 * header, delegates the data rows to DWCsvHelper.writeReadingsToFile, adds a "No data found" line
 * for an empty result, and always closes the writer. The header width and column positions come
 * from the inherited sensorSeriesInfoMap and eventInfos, so both must be filled in before
 * generateFile runs.
 */
package com.quanora.data.file;

import com.csvreader.CsvWriter;
import com.quanora.aurora.entity.datadelivery.DataQuery;
import com.quanora.aurora.entity.datadelivery.ExportPreference;
import com.quanora.data.DWEventTypeInfo;
import com.quanora.data.DWSensor;
import com.quanora.data.DWSeriesInfo;
import com.quanora.datadelivery.file.TooManyQueryRowsException;
import com.quanora.dw.entity.Event;
import com.quanora.dw.entity.EventType;
import com.quanora.dw.entity.LoggerConfig;
import com.quanora.measurement.UnitType;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Prepares DW file
 */
public class DWCsvGenerator extends DWFileGenerator {


    private Logger log = Logger.getLogger(DWCsvGenerator.class);

    private CsvWriter csvWriter;


    public DWCsvGenerator(DataQuery query, ExportPreference exportPreferences, ResultSet resultSet, UnitType unitType, long maxRows, HashMap<Integer, DWSensor> sensorToDWSensorMap, List<Event> eventTypes) throws IOException, SQLException,
            TooManyQueryRowsException {
        super(query, exportPreferences, resultSet, unitType, maxRows, sensorToDWSensorMap, eventTypes);
        // Runs after super so that exportPreferences is set; it opens the file and writer that
        // generateFile later writes to and closes.
        init();
    }


    private void init() throws IOException {
        log.debug("initializing csv file for writing.");
        // The inherited file field holds the temp file; generateFile returns it.
        file = File.createTempFile("data_export", ".csv", new File(USER_DATA_FILE_DIR));

        // The separator preference "semicolon" maps to ';' and "tab" maps to a tab character; any
        // other value writes commas.
        char delimiter = ',';  //default to comma seperator;
        if (exportPreferences.getColumnSeparator().equals("semicolon")) {
            delimiter = ';';
        } else if (exportPreferences.getColumnSeparator().equals("tab")) {
            delimiter = '\t';
        }
        log.debug("Exporting CSV.  delimiter is \"" + delimiter + "\"");
        // Writes UTF-8 whatever the platform default charset is. The stream stays open until the
        // finally block in generateFile closes it.
        csvWriter = new CsvWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8")), delimiter);
        log.debug("csv file initialized. Filename: " + file.getAbsolutePath());
    }


    private void writeHeader() throws IOException {
        try {
            //Write the settings if needed
            if (exportPreferences.getIncludeExportSettingsInHeader() == 1) {
                csvWriter.writeRecord(new String[]{"Export settings name: " + query.getQueryName()});
                csvWriter.writeRecord(new String[]{"Export timeframe: " + query.getTimeCriteriaAsString()});
                csvWriter.writeRecord(new String[]{"Positive number format: " + exportPreferences.getPositiveNumberFormat()});
                csvWriter.writeRecord(new String[]{"Negative number format: " + exportPreferences.getNegativeNumberFormat()});
                csvWriter.writeRecord(new String[]{"Timezone: " + getCustomTimeZone().getDisplayName()});
            }

            //Write the header columns
            List<String> nonSeriesColumns = new ArrayList<>();
            if (exportPreferences.getIncludeLineNumber() == 1) {
                nonSeriesColumns.add("Line#");
            }

            // The leading columns are an optional Line#, then either separate Date and Time
            // columns or a single Date column.
            if (exportPreferences.getSeparateDateAndTime() == 1) {
                nonSeriesColumns.add("Date");
                nonSeriesColumns.add("Time");
            } else {
                nonSeriesColumns.add("Date");
            }

            // Merged series get no column of their own, so only non-merged entries add to the
            // header width.
            int numSeries = 0;
            for (Map.Entry<Integer, DWSeriesInfo> e : sensorSeriesInfoMap.entrySet()) {
                if (!e.getValue().isMerge()) {
                    numSeries++;   //not a merged series
                }
            }

            int numEventTypeSeries = 0;
            if (eventInfos != null && !eventInfos.isEmpty()) {
                for (DWEventTypeInfo eventInfo : eventInfos) {
                    if (!eventInfo.isMerge()) {
                        numEventTypeSeries++;
                    }
                }
            }

            log.debug("Num series is: " + numSeries);
            // The width is the leading columns plus the non-merged series plus the non-merged
            // event types. For example, Line# with separate date and time (3), two series and one
            // event type give 6 slots.
            String header[] = new String[nonSeriesColumns.size() + numSeries + numEventTypeSeries];
            for (int i = 0; i < nonSeriesColumns.size(); i++) {
                header[i] = nonSeriesColumns.get(i);
            }

            //Put the series headers following
            for (Map.Entry<Integer, DWSeriesInfo> e : sensorSeriesInfoMap.entrySet()) {
                DWSeriesInfo seriesInfo = e.getValue();
                if (seriesInfo.isMerge()) {  //skip merged series
                    continue;
                }

                StatsIndicator statsInd = seriesInfo.getStatsIndicator();
                String heading;
                if (statsInd == StatsIndicator.NORMAL) {  //this is not a stats series.
                    if (exportPreferences.getIncludeSensorSn() == 1) {  //Sensor plus serial number
                        // This gives headings such as "Name (Code Dev:Sen), unit", with the
                        // product code, device serial and sensor serial in the parentheses, and
                        // the unit as shown by getUomDisplay.
                        heading = (seriesInfo.getMeasurementType().getMeasurementTypeName() + " (" +
                                seriesInfo.getSensor().getProduct().getProductCode() + " " + seriesInfo.getDeviceSerialNumber()
                                + ":" + seriesInfo.getSensor().getSerialNumber() + "), " + seriesInfo.getUomDisplay());
                    } else {
                        heading = (seriesInfo.getMeasurementType().getMeasurementTypeName() + ", " + seriesInfo.getUomDisplay());
                    }
                } else {  //this is a stats or rollup series
                    if (exportPreferences.getIncludeSensorSn() == 1) {  //Product plus serial number
                        // For stats or rollup series, the indicator's short label follows the
                        // measurement name and its short char is attached directly after the
                        // sensor serial.
                        heading = (seriesInfo.getMeasurementType().getMeasurementTypeName() + " - " +
                                statsInd.getShortLabel() + " (" +
                                seriesInfo.getSensor().getProduct().getProductCode() + " " + seriesInfo.getDeviceSerialNumber()
                                + ":" + seriesInfo.getSensor().getSerialNumber() + statsInd.getShortChar() + "), " + seriesInfo.getUomDisplay());
                    } else {
                        heading = (seriesInfo.getMeasurementType().getMeasurementTypeName() + " - " +
                                statsInd.getShortLabel() + ", " + seriesInfo.getUomDisplay());
                    }
                }

                //ADd config and sensor labels if needed;
                if (exportPreferences.getIncludeSensorLabel() == 1) {
                    // The config label follows a comma. The sensor label is then joined with a
                    // space if a config label was added, or with a comma if not, e.g. "...,
                    // ConfigLabel SensorLabel". Null or empty labels are skipped.
                    String configLabel = DWSeriesHelper.getCurrentConfigLabel(seriesInfo);
                    if (configLabel != null  && configLabel.length() > 0) {
                        heading += ", " + configLabel;
                    }
                    String sensorLabel = DWSeriesHelper.getCurrentSensorLabel(seriesInfo);
                    if (sensorLabel != null  && sensorLabel.length() > 0) {
                        if (configLabel != null  && configLabel.length() != 0) {
                            heading += " " + sensorLabel;
                        } else {
                            heading += ", " + sensorLabel;
                        }
                    }
                }

                // Slots are filled by each series' own column index plus the leading-column
                // offset, not by map order. Non-merged series are therefore expected to hold
                // indexes 0 to numSeries-1, one each.
                header[nonSeriesColumns.size() + seriesInfo.getColumnIndex()] = heading;
            }

            //Deal with event types.  There must be one column per eventTypeSeries.  The distinction here between event type and event type series
            // is not the same as it is for regular series info
            int eventTypeCounter = nonSeriesColumns.size() + numSeries;
            for (DWEventTypeInfo eventInfo : eventInfos) {
                if (eventInfo.isMerge()) {  //skip events that will be merged into another series
                    continue;
                }

                Event event = eventInfo.getEvent();
                LoggerConfig config = event.getLoggerConfig();
                EventType eventType = event.getEventType();
                if (exportPreferences.getIncludeSensorSn() == 1) {  //Event with serial number
                    header[eventTypeCounter] = eventType.getEventType() + " (" +
                            config.getDevice().getProduct().getProductCode() + " " + config.getDevice().getSerialNumber()
                            + "), " + config.getLabel();
                } else {
                    // Without serials, the heading is the event type, then a space, a comma and
                    // the config label.
                    header[eventTypeCounter] = eventType.getEventType() + " " + ", " + config.getLabel();
                }

                // A unit is added only when the event info has one.
                if (eventInfo.getUnitOfMeasure() != null) {   //may not have uom
                    header[eventTypeCounter] += ", " + eventInfo.getUomDisplay();
                }

                eventTypeCounter++;
            }

            //ADD the series' headers
            csvWriter.writeRecord(header);
        } catch (Exception e) {
            // Every failure is rethrown unchecked with its cause, so generateFile does not catch
            // it; its finally block still closes the writer.
            log.error("Error writing header: " + e.getMessage(), e);
            throw new RuntimeException("Error writing header: " + e.getMessage(), e);
        }
    }


    @Override
    public File generateFile()
        throws IOException {

        try {
            // The header must be written before any reading rows, since the writer only appends.
            writeHeader();  //Internally catches errors and throws runtime exception so don't worry about when actually reading data

            // The int preferences are turned into booleans for the helper, along with the
            // inherited formatters and unit type.
            DWCsvHelper.writeReadingsToFile(this, csvWriter, sensorSeriesInfoMap,
                    exportPreferences.getIncludeLineNumber() == 1,
                    exportPreferences.getSeparateDateAndTime() == 1,
                    dateFormatter, timeFormatter, dateTimeFormatter, false, "csv", unitType);

            // The row count is checked after the readings pass. An empty result still gets the
            // header followed by one "No data found" record.
            if(getNumQueryResultRows() == 0) {
                csvWriter.writeRecord(new String[]{"No data found"});
            }
            // A failed flush of the written file is reported, not dropped below
            csvWriter.flush();

        } finally {
            try {
                // This runs on success and failure alike. Errors are swallowed here so they cannot
                // replace an exception from the try block; a flush failure on the normal path has
                // already propagated by then.
                csvWriter.flush();
                csvWriter.close();
            } catch (Exception e) {
                //errors while closing are ignored
            }
        }

        // This is the temp file created in init, now fully written and closed.
        return file;
    }

}
