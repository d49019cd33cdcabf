/*
 * Produces a CSV export of query readings and returns it as a temporary file. The constructor
 * hands the query, preferences and result set to the FileGenerator superclass, then init() creates
 * the output file and a UTF-8 CsvWriter using the configured column separator. generateFile()
 * writes the optional settings lines and a column heading row. It then writes either a "No data
 * found" record or the data rows, which CsvHelper.writeReadingsToFile builds from tempDataFile.
 * Because the writer is closed at the end, generateFile() can run only once per instance.
 */
package com.quanora.datadelivery.file;

import com.csvreader.CsvWriter;
import com.quanora.aurora.entity.datadelivery.DataQuery;
import com.quanora.aurora.entity.datadelivery.ExportPreference;
import com.quanora.datadelivery.SeriesInfo;
import com.quanora.measurement.UnitType;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CsvGenerator extends FileGenerator {

    /**
     * Created in init() and closed in generateFile(), so it is usable only between those two
     * calls.
     */
    private CsvWriter csvWriter;

    private Logger log = Logger.getLogger(CsvGenerator.class);

    public CsvGenerator(DataQuery query, ExportPreference exportPreference, ResultSet resultSet, UnitType creationUnitType, long maxQueryRows) throws IOException, SQLException, TooManyQueryRowsException {
        super(query, exportPreference, resultSet, true, creationUnitType, maxQueryRows);
        // Runs after the superclass constructor, so inherited fields it reads, such as
        // exportPreferences and query, are already set.
        init();
    }

    private void init() throws IOException {
        log.debug("initializing csv file for writing.");
        // createTempFile gives each export a distinct name with the "data_export" prefix and
        // ".csv" suffix; generateFile() returns this file.
        file = File.createTempFile("data_export", ".csv", new File(USER_DATA_FILE_DIR));
        char delimiter = ',';
        // "semicolon" gives ';', "tab" gives '\t', and any other value keeps ','. A null separator
        // throws NullPointerException here.
        if (exportPreferences.getColumnSeparator().equals("semicolon")) {
            delimiter = ';';
        } else if (exportPreferences.getColumnSeparator().equals("tab")) {
            delimiter = '\t';
        }
        // The explicit UTF-8 encoding keeps the output independent of the platform default
        // charset.
        csvWriter = new CsvWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8")), delimiter);
        log.debug("csv file initialized. Filename: " + file.getAbsolutePath());
    }

    private void writeHeader() throws IOException {

        try {

            // Only the value 1 enables these lines; each is written as a one-field record above
            // the column headings.
            if (exportPreferences.getIncludeExportSettingsInHeader() == 1) {
                //adding 5 lines at the top of csv to display export setting info
                csvWriter.writeRecord(new String[]{"Export settings name: " + query.getQueryName()});
                csvWriter.writeRecord(new String[]{"Export timeframe: " + query.getTimeCriteriaAsString()});
                csvWriter.writeRecord(new String[]{"Positive number format: " + exportPreferences.getPositiveNumberFormat()});
                csvWriter.writeRecord(new String[]{"Negative number format: " + exportPreferences.getNegativeNumberFormat()});
                csvWriter.writeRecord(new String[]{"Timezone: " + getCustomTimeZone().getDisplayName()});
            }

            List<String> nonSeriesColumns = new ArrayList<String>(); // These are columns that aren't related to a series, such as Line# and Date

            // This column order (Line#, then Date or Date and Time) must match the order CsvHelper
            // fills each data row, or headings and values will not line up.
            if (exportPreferences.getIncludeLineNumber() == 1) {
                nonSeriesColumns.add("Line#");
            }
            if (exportPreferences.getSeparateDateAndTime() == 1) {
                nonSeriesColumns.add("Date");
                nonSeriesColumns.add("Time");
            } else {
                nonSeriesColumns.add("Date");
            }

            // Add column headings for each series
            int numSeries = 0;
            for (List<SeriesInfo> siList : seriesInfoMap.values()) {
                numSeries += siList.size();
            }
            // Example: line number on, separate date and time, and two sensors with 2 and 1 series
            // gives 3 + 3 = 6 heading cells.
            String[] header = new String[nonSeriesColumns.size() + numSeries];
            // Add non series columns first
            for (int i = 0; i < nonSeriesColumns.size(); i++) {
                header[i] = nonSeriesColumns.get(i);
            }
            // Now add heading for each series
            for (Map.Entry<String, List<SeriesInfo>> e : seriesInfoMap.entrySet()) {
                List<SeriesInfo> siList = e.getValue();
                for (SeriesInfo seriesInfo : siList) {
                    String sn = e.getKey();
                    String statsDescriptor = getStatsDescriptor(seriesInfo.getStatsIndicator());
                    String heading = seriesInfo.getMeasurementType() + statsDescriptor + " (" + seriesInfo.getSensor().getProductId().getProductCode() + " " + sn + "), " + seriesInfo.getUomDisplay();
                    if (exportPreferences.getIncludeSensorLabel() == 1) {
                        String label = getCurrentSensorLabelForSeries(seriesInfo);
                        if (label != null && label.length() > 0) {
                            heading += ", " + label;
                        }
                    }
                    // The slot comes from getColumnIndex rather than map iteration order, so
                    // indexes must be distinct and within 0 to numSeries-1. A repeated index
                    // overwrites a heading, and a too-large index throws.
                    header[nonSeriesColumns.size() + seriesInfo.getColumnIndex()] = heading;
                }
            }
            // Write heading to file
            csvWriter.writeRecord(header);
        } catch (Exception e) {
            // Every failure, including IOException, is rethrown unchecked and reaches
            // generateFile()'s caller as a RuntimeException.
            log.error("Error writing header: " + e.getMessage(), e);
            throw new RuntimeException("Error writing header: " + e.getMessage(), e);
        }
    }

    /**
     * Writes formatted query results to a CSV file.
     */
    @Override
    public File generateFile() throws IOException {

        try {

            // Write column headings
            writeHeader();

            if (getNumQueryResultRows() == 0) {
                // With zero result rows, only the header rows and this single cell are written.
                csvWriter.writeRecord(new String[]{"No data found"});
            } else {
                // Now write each reading to the file in a row. Going through tempDataFile and writing formatted output to file.
                CsvHelper.writeReadingsToFile(tempDataFile, csvWriter, seriesInfoMap, (exportPreferences.getIncludeLineNumber() == 1), (exportPreferences.getSeparateDateAndTime() == 1), dateFormatter, timeFormatter, dateTimeFormatter, false, "csv");
            }
            // A failed flush of the written file is reported, not dropped below
            csvWriter.flush();
        } finally {
            try {
                // The intermediate readings file is removed whether or not writing succeeded.
                tempDataFile.delete();
            } catch (Exception e) {
            }
            try {
                // Closing in the finally block releases the file handle even after a failure;
                // errors here are ignored.
                csvWriter.flush();
                csvWriter.close();
            } catch (Exception e) {
            }
        }


        return file;
    }
}
