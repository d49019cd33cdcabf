package com.quanora.data.file;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TimeZone;

/**
 * Creates an export file and reports the time span and latest sensor times that the export
 * covered.
 */
public interface AuroraFileGenerator {


    /**
     * Generates a file based on the given DataQuery, ExportPreference, and java.sql.ResultSet data.
     *
     * @return the generated file
     * @throws IOException
     */
    File generateFile() throws IOException;

    Map<String, Long> getLatestSensorMeasurementTimes();

    Long getEarliestTime();
    Long getLatestTime();

    TimeZone getCustomTimeZone();
}
