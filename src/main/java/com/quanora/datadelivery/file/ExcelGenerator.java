package com.quanora.datadelivery.file;

import com.csvreader.CsvReader;
import com.quanora.aurora.entity.Sensors;
import com.quanora.aurora.entity.datadelivery.DataQuery;
import com.quanora.aurora.entity.datadelivery.ExportPreference;
import com.quanora.aurora.util.sensor.SensorUtilities;
import com.quanora.datadelivery.SeriesInfo;
import com.quanora.measurement.UnitType;
import com.quanora.util.math.MathUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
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
 * Writes a query's readings to a streaming xlsx workbook in a temp file.
 */
public class ExcelGenerator extends FileGenerator {

    private SXSSFWorkbook workbook;
    private Sheet sheet;
    private int sheetRowNum = 0; // Keeps track of current Excel row number being written to
    private CellStyle boldCellStyle;
    private CellStyle dateCellStyle;
    private CellStyle timeCellStyle;
    private CellStyle dateTimeCellStyle;
    private final short FONT_SIZE = 12;
    private int numSeries = 0;
    private List<String> nonSeriesColumns = new ArrayList<String>(); // These are columns that aren't related to a series, such as Line# and Date 
    private Logger log = Logger.getLogger(ExcelGenerator.class);

    public ExcelGenerator(DataQuery query, ExportPreference exportPreference, ResultSet resultSet, UnitType creationUnitType, long maxQueryRows) throws TooManyQueryRowsException, IOException {
        super(query, exportPreference, resultSet, true, creationUnitType, maxQueryRows);
        init();
    }

    private void init() throws IOException {
        file = File.createTempFile("data_export", ".xlsx", new File(USER_DATA_FILE_DIR));
        // Only 100 rows are kept in memory; older rows are flushed to disk and cannot be accessed
        // again.
        workbook = new SXSSFWorkbook(100);
        // The query name is made valid as a sheet name before use.
        sheet = workbook.createSheet(WorkbookUtil.createSafeSheetName(query.getQueryName()));
        Font f = workbook.createFont();
        f.setBoldweight(Font.BOLDWEIGHT_BOLD);
        f.setFontHeightInPoints(FONT_SIZE);
        boldCellStyle = workbook.createCellStyle();
        boldCellStyle.setFont(f);
        //Create Date/Time cell styles
        CreationHelper ch = workbook.getCreationHelper();
        dateCellStyle = workbook.createCellStyle();
        // Excel date formats are built from the SimpleDateFormat patterns. The cells receive
        // formatted strings, so these styles do not change how they are shown.
        dateCellStyle.setDataFormat(ch.createDataFormat().getFormat(dateFormatter.toPattern()));
        timeCellStyle = workbook.createCellStyle();
        timeCellStyle.setDataFormat(ch.createDataFormat().getFormat(timeFormatter.toPattern()));
        dateTimeCellStyle = workbook.createCellStyle();
        dateTimeCellStyle.setDataFormat(ch.createDataFormat().getFormat(dateTimeFormatter.toPattern()));

        // Calculate number of series columns that need to be included in output.
        for (List<SeriesInfo> seriesInfoList : seriesInfoMap.values()) {
            numSeries += seriesInfoList.size();
        }
    }

    /**
     * Write cell to row using boldCellStyle
     */
    private void writeColumnHeadingCell(Row row, String value, int cellNum) {
        Cell cell = row.createCell(cellNum);
        cell.setCellStyle(boldCellStyle);
        cell.setCellValue(value);
    }

    /**
     * Write cell to row using boldCellStyle and merge it
     */
    private void writeHeadingCell(Row row, String value, int cellNum) {
        Cell cell = row.createCell(cellNum);
        cell.setCellStyle(boldCellStyle);
        cell.setCellValue(value);
        // Each heading is merged across columns 0 to 7, whatever the actual column count.
        CellRangeAddress cra = new CellRangeAddress(row.getRowNum(), row.getRowNum(), 0, 7);
        sheet.addMergedRegion(cra);
    }

    /**
     * Writes Excel header rows to the workbook. This includes any top-level headings, followed by one or more rows of column headings. Assumes init() has been called.
     */
    private void writeHeader() throws IOException {

        // Unlike the CSV header, the number format lines are left out here. The fourth row is a
        // blank spacer.
        if (exportPreferences.getIncludeExportSettingsInHeader() == 1) {
            // 4 rows for Export settings name, timeframe, timezone, empty
            Row row = sheet.createRow(sheetRowNum++);
            writeHeadingCell(row, "Export settings name: " + query.getQueryName(), 0);
            row = sheet.createRow(sheetRowNum++);
            writeHeadingCell(row, "Export timeframe: " + query.getTimeCriteriaAsString(), 0);

            row = sheet.createRow(sheetRowNum++);
            writeHeadingCell(row, "Timezone: " + getCustomTimeZone().getDisplayName(), 0);

            row = sheet.createRow(sheetRowNum++);
            writeHeadingCell(row, "", 0);
        }

        // nonSeriesColumns is a field that is added to here, so writeHeader must run only once per
        // generator.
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
        String[] header = new String[nonSeriesColumns.size() + numSeries];
        // Add non series columns first
        for (int i = 0; i < nonSeriesColumns.size(); i++) {
            header[i] = nonSeriesColumns.get(i);
        }
        // Now add heading for each series
        for (Map.Entry<String, List<SeriesInfo>> e : seriesInfoMap.entrySet()) {
            List<SeriesInfo> seriesInfoList = e.getValue();
            for (SeriesInfo seriesInfo : seriesInfoList) {
                Sensors sensor = seriesInfo.getSensor();
                String sn = e.getKey();
                String statsDescriptor = getStatsDescriptor(seriesInfo.getStatsIndicator());
                String heading = seriesInfo.getMeasurementType()
                        + statsDescriptor
                        + " ("
                        + sensor.getProductId().getProductCode()
                        + " " + sn + "), " + seriesInfo.getUomDisplay();
                if (exportPreferences.getIncludeSensorLabel() == 1) {
                    String label = getCurrentSensorLabelForSeries(seriesInfo);
                    if (label != null && label.length() > 0) {
                        heading += ", " + label;
                    }
                }

                // As in CSV, the column index decides where each heading goes. Empty slots are
                // written as null cell values.
                header[nonSeriesColumns.size() + seriesInfo.getColumnIndex()] = heading;
            }
        }
        // Write heading to file
        Row row = sheet.createRow(sheetRowNum++);
        // Make sure first row either: [Export settings name, Export timeframe, timezone , empty] or Column Heading is frozen
        sheet.createFreezePane(0, sheetRowNum, 0, sheetRowNum);
        for (int i = 0; i < header.length; i++) {
            writeColumnHeadingCell(row, header[i], i);
        }
    }

    @Override
    public File generateFile() throws IOException {

        try {
            writeHeader();

            // Now write all data. Either "No data found" message or all data rows.
            int numRowColumns = nonSeriesColumns.size() + numSeries;
            // With no rows, only one message cell is written, and it is merged across columns 0 to
            // 7.
            if (getNumQueryResultRows() == 0) {
                Row row = sheet.createRow(sheetRowNum++);
                Cell cell = row.createCell(0);
                cell.setCellValue("No Data Found");
                for (int i = 0; i < numRowColumns; i++) {
                    // Autosizing is done while the rows are still in memory; with a streaming
                    // workbook, rows flushed to disk are not measured.
                    sheet.autoSizeColumn(i);
                }
                CellRangeAddress cra = new CellRangeAddress(row.getRowNum(), row.getRowNum(), 0, 7);
                sheet.addMergedRegion(cra);
            } else {
                // Now write each reading to the file in a row. Going through tempDataFile and writing formatted output to file.
                writeReadings(numRowColumns);
            }

            // Write the output to file
            try (FileOutputStream fos = new FileOutputStream(file)) {
                workbook.write(fos);
            }
        } finally {
            // The streaming workbook's temporary files go too.
            workbook.dispose();
            // The temp data is deleted even if header or reading output fails.
            try {
                tempDataFile.delete();
            } catch (Exception e) {
            }
        }

        return file;
    }

    /**
     * Writes all reading values to the Excel sheet
     *
     * @param numRowColumns number of columns including optional non-series columns and series columns.
     */
    private void writeReadings(int numRowColumns) throws IOException {
        CsvReader reader = null;
        log.debug("Starting writeReadings()");
        boolean includeLineNumCol = (exportPreferences.getIncludeLineNumber() == 1);
        boolean separateDateAndTimeCols = (exportPreferences.getSeparateDateAndTime() == 1);
        Row row = null;
        try {
            reader = new CsvReader(new BufferedReader(new InputStreamReader(new FileInputStream(tempDataFile), "UTF-8")), ',');

            int dataRowNum = 0; // # of non-header row (Dates + reading values)
            long lastTimestamp = -1;
            // As in CsvHelper, one row is produced per run of equal consecutive timestamps.
            while (reader.readRecord()) {
                String[] data = reader.getValues();
                String sensorKey = data[0];
                long readingTimestamp = Long.parseLong(data[1]);
                String readingMeasurementType = data[2];
                String readingUom = data[3];
                double readingValue = Double.parseDouble(data[4]);


                if (readingTimestamp != lastTimestamp) {
                    // New row found, very first cell of new row must be written.
                    row = sheet.createRow(sheetRowNum++);
                    dataRowNum++;

                    int currColIndex = 0; // Track the current column we're working on for this row.

                    // Fill out the non-series columns of current row
                    if (includeLineNumCol) {
                        Cell cell = row.createCell(currColIndex);
                        cell.setCellType(Cell.CELL_TYPE_NUMERIC);
                        cell.setCellValue(dataRowNum);
                        currColIndex++;
                    }
                    if (separateDateAndTimeCols) {
                        Cell cell = row.createCell(currColIndex++);
                        cell.setCellStyle(dateCellStyle);
                        // Dates and times are stored as text rather than Excel date values.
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
                lastTimestamp = readingTimestamp;


                // Get column index for current reading from seriesInfoMap
                SeriesInfo seriesInfo = SeriesHelper.findSeriesInfoForUomAndMeasurementType(sensorKey, seriesInfoMap.get(sensorKey), readingUom, readingMeasurementType);
                if (seriesInfo.isMeasurementConvertable()) {
                    // This is a convertable series; reading values are stored as SI values in CSV file, so we need to convert current value to 
                    // match what's reflected in this series.
                    if (!readingUom.equals(seriesInfo.getMeasurement().getCurrentUnit()) && seriesInfo.getUnitConverter() != null) {
                        readingValue = SensorUtilities.convertValue(seriesInfo.getDeviceSensors(), readingValue, "SI", "US", seriesInfo.getUnitConverter());
                    }
                }

                double roundingVal = seriesInfo.getMeasurement().getRoundingValues()[seriesInfo.getMeasurement().getUnitIndex()];
                // The -888.88 value is kept unrounded.
                if (readingValue != -888.88) {
                    readingValue = MathUtilities.roundTo(readingValue, roundingVal);
                }

                // Creating the same cell again replaces any previous value at that position.
                Cell readingCell = row.createCell(nonSeriesColumns.size() + seriesInfo.getColumnIndex());
                readingCell.setCellType(Cell.CELL_TYPE_NUMERIC);
                readingCell.setCellValue(readingValue);

                // Columns are autosized only from the first data row, to keep the cost of
                // autosizing down; later wider values are not measured.
                if (dataRowNum == 1) {
                    for (int i = 0; i < numRowColumns; i++) {
                        sheet.autoSizeColumn(i);
                    }
                }


            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
