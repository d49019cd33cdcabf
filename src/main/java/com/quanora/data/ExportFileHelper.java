/*
 * Builds export file names of the form base_date.ext, where every non-word character in the base
 * name becomes an underscore and the timestamp is formatted in the given time zone. When the "env"
 * system property is set to anything other than STABLE (case-insensitive), that value is added
 * before the extension. The first overload takes the extension from a file and the name and zone
 * from a query.
 */
package com.quanora.data;

import com.quanora.aurora.entity.datadelivery.DataQuery;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 *  Helper for file exports
 */
public abstract class ExportFileHelper {

    private static final String filenameDateFormat = "yyyy_MM_dd_HH_mm_ss_z";

    public static String createNewFilename(File exportedFile, DataQuery query, long timestamp) {
        String originalFilePath = exportedFile.getAbsolutePath();
        // If the path has no dot, lastIndexOf gives -1, so the whole path becomes the extension.
        String extension = originalFilePath.substring(originalFilePath.lastIndexOf('.') + 1);
        return createNewFilename(extension, query.getQueryName(), query.getTimezone(), timestamp);
    }

    public static String createNewFilename(String extension, String baseName, String timeZone, long timestamp) {
        String env = System.getProperty("env", "STABLE");
        SimpleDateFormat filenameDateFormatter = new SimpleDateFormat(filenameDateFormat);
        filenameDateFormatter.setTimeZone(TimeZone.getTimeZone(timeZone));
        String dateFormat = filenameDateFormatter.format(new Date(timestamp));
        String fixedBaseName = baseName.replaceAll("\\W", "_");
        String newFilename = fixedBaseName + "_" + dateFormat + "." + extension;
        if (!env.equalsIgnoreCase("STABLE")) {
            newFilename = fixedBaseName + "_" + dateFormat + "_" + env + "." + extension;
        }
        return newFilename;
    }
}
