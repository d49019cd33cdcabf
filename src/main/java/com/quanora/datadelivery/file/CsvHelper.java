package com.quanora.datadelivery.file;

import com.csvreader.CsvReader;
import com.csvreader.CsvWriter;
import com.quanora.aurora.util.sensor.SensorUtilities;
import com.quanora.datadelivery.SeriesInfo;
import com.quanora.util.math.MathUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Turns the raw readings file into formatted output rows. Column positions must match the headers
 * the generators build.
 */
public class CsvHelper {

    private static Logger log = Logger.getLogger(CsvHelper.class);
    /**
     * Writes data to the specified csvWriter based on information in the specified readingsFile (a csv file containing readings) and seriesInfoMap.
     * Results will be written in rows in the same order of the records in readingsFile.
     *
     * @param readingsFile               CSV file that contains raw readings
     * @param csvWriter                  the csvWriter to write the results to.
     * @param seriesInfoMap              map of sensorKey to a list of SeriesInfo objects for that sensor.
     * @param includeLineNumberColumn    if true then a line number (sequential row number) will precede each row (starts at 1)
     * @param separateDateAndTimeColumns if true then date and time will be broken up into 2 separate columns instead of a single date time column
     * @param dateFormatter              date formatter
     * @param timeFormatter              time formatter
     * @param dateTimeFormatter          date time formatter, used only if separateDateAndTimeColumns=false
     * @throws IOException an IO exception occured
     */
    public static void writeReadingsToFile(File readingsFile, CsvWriter csvWriter, Map<String, List<SeriesInfo>> seriesInfoMap, boolean includeLineNumberColumn, boolean separateDateAndTimeColumns, SimpleDateFormat dateFormatter, SimpleDateFormat timeFormatter, SimpleDateFormat dateTimeFormatter, boolean ignoreReadingValueFormat, String exportFileType) throws IOException {
        CsvReader reader = null;
        try {
            // Each record of the readings file holds sensorKey, epoch-millis timestamp,
            // measurement type, uom and value, in that order, separated by commas.
            reader = new CsvReader(new BufferedReader(new InputStreamReader(new FileInputStream(readingsFile), "UTF-8")), ',');

            // Calculate total # of data columns (series + non-series column)
            int numNonSeriesColumns = 0;
            int numSeriesColumns = 0;
            for (List<SeriesInfo> seriesInfoList : seriesInfoMap.values()) {
                numSeriesColumns += seriesInfoList.size();
            }
            if (includeLineNumberColumn) {
                numNonSeriesColumns++;
            }
            if (separateDateAndTimeColumns) {
                numNonSeriesColumns += 2;
            } else {
                numNonSeriesColumns += 1;
            }
            // Example: Line# plus separate Date and Time gives 3 non-series columns; with 4 series
            // the row has 7 cells.
            int numRowColumns = numNonSeriesColumns + numSeriesColumns;

            int rowNum = 0; // Keep sequential #'s of rows (in case line# column has been asked for)
            long lastTimestamp = -1;
            String[] row = null;
            // Readings with the same timestamp fill one row. This relies on the file being grouped
            // by timestamp: if one timestamp appears again later, it starts a new row.
            while (reader.readRecord()) {
                String[] data = reader.getValues();
                String sensorKey = data[0];
                // A timestamp or value that is not numeric throws NumberFormatException and stops
                // the whole export.
                long readingTimestamp = Long.parseLong(data[1]);
                String readingMeasurementType = data[2];
                String readingUom = data[3];
                double readingValue = Double.parseDouble(data[4]);


                if (readingTimestamp != lastTimestamp) {
                    // New timestamp found, write this row to the csvWriter and start on next row.
                    if (rowNum > 0) {
                        // A row is written only when the next timestamp starts, because readings
                        // arriving later may still fill its cells. The first row is held back
                        // until then.
                        csvWriter.writeRecord(row);
                    }

                    // Create next row
                    row = new String[numRowColumns];
                    // rowNum counts output rows, starting at 1, and is used for the Line# column.
                    rowNum++;

                    int currColIndex = 0; // Track the current column we're working on for this row.

                    // Fill out the non-series columns of current row
                    if (includeLineNumberColumn) { // Check if line number needs to be included
                        row[currColIndex] = Integer.toString(rowNum);
                        currColIndex++;
                    }

                    if (separateDateAndTimeColumns) {
                        row[currColIndex++] = dateFormatter.format(new Date(readingTimestamp));
                        row[currColIndex++] = timeFormatter.format(new Date(readingTimestamp));
                    } else {
                        row[currColIndex++] = dateTimeFormatter.format(new Date(readingTimestamp));
                    }
                }
                // This is updated after the check, so consecutive readings with an equal timestamp
                // join the current row.
                lastTimestamp = readingTimestamp;


                // Get column index for current reading from seriesInfoMap
                SeriesInfo seriesInfo = SeriesHelper.findSeriesInfoForUomAndMeasurementType(sensorKey, seriesInfoMap.get(sensorKey), readingUom, readingMeasurementType);
                // The result of the lookup is used without a null check, so a reading with no
                // matching series throws here.
                if (seriesInfo.isMeasurementConvertable()) {
                    // This is a convertable series; reading values are stored as SI values in CSV file, so we need to convert current value to 
                    // match what's reflected in this series.
                    if (!readingUom.equals(seriesInfo.getMeasurement().getCurrentUnit()) && seriesInfo.getUnitConverter() != null) {
                        // This converts from SI to US units only when the reading's unit differs
                        // from the series' current unit and a converter exists.
                        readingValue = SensorUtilities.convertValue(seriesInfo.getDeviceSensors(), readingValue, "SI", "US", seriesInfo.getUnitConverter());
                    }
                }


                // Any file type other than "csv" or "hwcsv" leaves the series cells empty.
                if (exportFileType.equalsIgnoreCase("csv")) {
                    if (ignoreReadingValueFormat) {
                        row[numNonSeriesColumns + seriesInfo.getColumnIndex()] = String.valueOf(readingValue);
                    } else {
                        String formattedValue = null;
                         // -888.88 bypasses rounding and formatting and is written as a plain
                         // double.
                         if (readingValue != -888.88) {
                            // A custom number format on the series takes precedence over the
                            // measurement's display format.
                            if (seriesInfo.getCustomNumberFormat() == null) {
                                String format = seriesInfo.getMeasurement().getCurrentDisplayFormat();
                                DecimalFormat df = new DecimalFormat(format);
                                formattedValue = df.format(readingValue);
                            } else {
                                formattedValue = seriesInfo.getCustomNumberFormat().format(readingValue);
                            }
                        } else {
                            formattedValue = Double.toString(readingValue);
                        }

                        row[numNonSeriesColumns + seriesInfo.getColumnIndex()] = formattedValue;
                    }
                }
                else if (exportFileType.equalsIgnoreCase("hwcsv")) {
                    // The rounding step is picked by the measurement's current unit index.
                    double roundingVal = seriesInfo.getMeasurement().getRoundingValues()[seriesInfo.getMeasurement().getUnitIndex()];
                    if (readingValue != -888.88) {
                        readingValue = MathUtilities.roundTo(readingValue, roundingVal);
                    }
                    row[numNonSeriesColumns + seriesInfo.getColumnIndex()] = String.valueOf(readingValue);
                }
            }
            // Write out last remaining row
            if (row != null) {
                csvWriter.writeRecord(row);
            }
        } finally {
            // Only the reader is closed here; the caller owns csvWriter and closes it.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
