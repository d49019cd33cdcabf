/*
 * Acts as a fixed-offset TimeZone built from a base zone and a sample instant: the first reading
 * time, or the current time when that is null. The constructor computes the full UTC offset in
 * effect at that instant and flags daylight time when it differs from the base zone's raw offset.
 * It also precomputes a "GMT±hh:mm" name. After construction every query returns these stored
 * values, so all timestamps formatted with this zone get one offset whatever their date.
 */
package com.quanora.datadelivery.file;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.joda.time.DateTimeZone;

/**
 * A subclass of TimeZone because TimeZone cannot be instantiated directly.
 * 
 */
public class CustomTimeZone extends TimeZone {

    private boolean usingDaylightSavingsTime = false;
    private TimeZone originalTimeZone;
    private Long firstReadingTime;
    /**
     * Holds the total offset (raw plus any daylight shift) at the sample instant, not only the
     * daylight amount.
     */
    private int dstOffset;
    private int rawOffset;
    private String displayName;
    private Logger log = Logger.getLogger(CustomTimeZone.class);

    /**
     * Constructor
     * 
     * @param originalTimeZone base time zone
     * @param firstReadingTime if daylight savings time (DST) is used then this is the timestamp of the first reading.
     */
    public CustomTimeZone(TimeZone originalTimeZone, Long firstReadingTime) {
        log.debug("Creating CustomTimeZone from originalTimeZone: " + originalTimeZone.getDisplayName() + "  with ID " + originalTimeZone.getID());
        this.originalTimeZone = originalTimeZone;
        this.firstReadingTime = firstReadingTime;

        // Format used for debug logging
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z");
        sdf.setTimeZone(originalTimeZone);
        log.debug("First reading time in query results is: " + firstReadingTime);
        if (firstReadingTime != null) {
            log.debug("First reading time in original timezone (" + originalTimeZone.getDisplayName() + ") is: " + sdf.format(firstReadingTime));
        }

        DateTimeZone jodaTimeZone = DateTimeZone.forTimeZone(originalTimeZone);

        this.rawOffset = originalTimeZone.getRawOffset();
        log.debug("originalTimeZone raw offset: " + rawOffset);

        // Check to see if DST would be observed.
        long firstEpochTime = firstReadingTime != null ? firstReadingTime : new Date().getTime();
        log.debug("Checking DST offset using sample epoch time of " + firstEpochTime);
        // Example: a zone with raw offset -5h, sampled in its summer, yields -4h = -14400000 ms,
        // which differs from the raw offset and sets the flag.
        this.dstOffset = jodaTimeZone.getOffset(firstEpochTime);
        log.debug("DST offset: " + dstOffset);
        if (dstOffset != originalTimeZone.getRawOffset()) {
            log.debug("DST offset is different from raw offset, using DST is true");
            usingDaylightSavingsTime = true;
        } else {
            log.debug("DST offset and raw offset are the same, using DST = false");
        }

        // Calculate display name to represent offset in query results
        int offsetHours = dstOffset / (1000 * 60 * 60);
        // The remainder keeps the sign of dstOffset: -12600000 gives hours -3 and remainder
        // -1800000, so minutes -30.
        int rem = dstOffset % (1000 * 60 * 60);
        int offsetMins = rem / (1000 * 60);
        // %+03d forces a sign and two digits: -14400000 becomes "GMT-04:00", 19800000 becomes
        // "GMT+05:30", and -12600000 becomes "GMT-03:30" once Math.abs drops the minus from the
        // minutes.
        this.displayName = String.format("GMT%+03d:%02d", offsetHours, Math.abs(offsetMins));
        log.debug("Display name: " + displayName);
    }

    @Override
    public int getOffset(int era, int year, int month, int day, int dayOfWeek, int milliseconds) {
        if (usingDaylightSavingsTime) {
            // All date arguments are ignored; the same stored offset is returned for every date.
            return dstOffset;
        } else {
            return rawOffset;
        }
    }

    @Override
    public void setRawOffset(int offset) {
        // The offset is fixed at construction, so changing it is refused.
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public int getRawOffset() {
        // Remains the base zone's raw offset even when daylight time is flagged.
        return rawOffset;
    }

    @Override
    public boolean useDaylightTime() {
        return usingDaylightSavingsTime;
    }

    @Override
    public boolean inDaylightTime(Date date) {
        // Gives the same answer for any date, including null.
        return usingDaylightSavingsTime;
    }

    @Override
    public String getDisplayName(boolean daylight, int style, Locale locale) {
        // Returns the same precomputed name for any flag, style or locale, so getDisplayName() in
        // export headers shows, for example, "GMT-04:00".
        return displayName;
    }

    public TimeZone getOriginalTimeZone() {
        return originalTimeZone;
    }

    public Long getFirstReadingTime() {
        return firstReadingTime;
    }
}
