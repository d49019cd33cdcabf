/*
 * Gives static helpers that read a series' sensor and config labels and work out a query's start
 * and end dates. The query's time-range type decides which date is set. "before" has only an end,
 * "after" and "over_the_past" have only a start, and "between" has both. Any other value throws a
 * RuntimeException. Stored dates are reinterpreted as wall-clock times in the query's time zone.
 * An "over_the_past" start is counted back from the current time.
 */
package com.quanora.data.file;

import com.quanora.aurora.entity.datadelivery.DataQuery;
import com.quanora.aurora.entity.datadelivery.DataQueryTimeType;
import com.quanora.data.DWSeriesInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DWSeriesHelper {

    private static Logger log = Logger.getLogger(DWSeriesHelper.class);

    /**
     * Returns the sensor's notes as its label, which may be null or empty; callers check for that.
     */
    public static String getCurrentSensorLabel(DWSeriesInfo seriesInfo){
        return seriesInfo.getSensor().getSensorNotes();
    }

    /**
     * Reads the label of the logger config that owns the sensor.
     */
    public static String getCurrentConfigLabel(DWSeriesInfo seriesInfo){
        return seriesInfo.getSensor().getLoggerConfig().getLabel();
    }

    /**
     * Returns null for "before" queries. The formatter is used only for debug logging.
     */
    public static Date getStartDate(DataQuery query) {
        TimeZone targetTimezone = TimeZone.getTimeZone(query.getTimezone());
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z");
        sdf.setTimeZone(targetTimezone);

        Date startDate = null;
        // Each branch compares the same type string. The order does not matter, since the values
        // are distinct.
        if (query.getTimeRangeTypeId().getValue().equals("before")) {
            log.debug("Query type is 'before'.  No Start Date is configured.");
        } else if (query.getTimeRangeTypeId().getValue()
                .equals("after")) {
            startDate = DWSeriesHelper.convertDateToTargetTimezone(
                    query.getFromDate(), targetTimezone);
            log.debug("Query time is all data after: " + sdf.format(startDate));
        } else if (query.getTimeRangeTypeId().getValue()
                .equals("between")) {
            startDate = DWSeriesHelper.convertDateToTargetTimezone(
                    query.getFromDate(), targetTimezone);
            log.debug("Query time is 'between'.  Start date is "
                    + sdf.format(startDate));
        } else if (query.getTimeRangeTypeId().getValue()
                .equals("over_the_past")) {
            startDate = DWSeriesHelper.buildStartDateForOverThePastQuery(
                    query.getTimeTypeId(), query.getTimeValue());
            log.debug("Query type is 'over_the_past'.  Start date has been calculated as: "
                    + sdf.format(startDate));
        } else {
            throw new RuntimeException(
                    "Invalid timeRangeType value: "
                            + query.getTimeRangeTypeId().getValue());
        }
        return startDate;
    }

    /**
     * Mirrors getStartDate: only "before" and "between" set an end date, taken from the query's
     * to-date.
     */
    public static Date getEndDate(DataQuery query) {
        TimeZone targetTimezone = TimeZone.getTimeZone(query.getTimezone());
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z");
        sdf.setTimeZone(targetTimezone);

        Date endDate = null;
        if (query.getTimeRangeTypeId().getValue().equals("before")) {
            endDate = DWSeriesHelper.convertDateToTargetTimezone(
                    query.getToDate(),
                    targetTimezone);
            log.debug("Query time is all data before: "
                    + sdf.format(endDate));
        } else if (query.getTimeRangeTypeId().getValue()
                .equals("after")) {
            log.debug("Query type is 'after'.  No End Date is configured.");
        } else if (query.getTimeRangeTypeId().getValue()
                .equals("between")) {
            endDate = DWSeriesHelper.convertDateToTargetTimezone(
                    query.getToDate(),
                    targetTimezone);
            log.debug("Query type is 'between'.  End Date is "
                    + sdf.format(endDate));
        } else if (query.getTimeRangeTypeId().getValue()
                .equals("over_the_past")) {
            log.debug("Query type is 'over_the_past'.  No End Date is configured.");
        } else {
            throw new RuntimeException(
                    "Invalid timeRangeType value: "
                            + query.getTimeRangeTypeId().getValue());
        }
        return endDate;
    }


    /**
     * Keeps the wall-clock fields read in the JVM's default zone and rebuilds the same fields in
     * the target zone. For example, 10:00:00 in the default zone becomes 10:00:00 in the target
     * zone, a different instant when the zones differ. Milliseconds are not carried over.
     */
    private static Date convertDateToTargetTimezone(Date srcDate, TimeZone targetTimezone) {
        Calendar localTimezoneCal = Calendar.getInstance(); // local system timezone
        localTimezoneCal.clear();
        localTimezoneCal.setTime(srcDate);
        int year = localTimezoneCal.get(Calendar.YEAR);
        int month = localTimezoneCal.get(Calendar.MONTH);
        int hour = localTimezoneCal.get(Calendar.HOUR_OF_DAY);
        int day = localTimezoneCal.get(Calendar.DAY_OF_MONTH);
        int min = localTimezoneCal.get(Calendar.MINUTE);
        int sec = localTimezoneCal.get(Calendar.SECOND);
        DateTimeZone targetTz = DateTimeZone.forTimeZone(targetTimezone);
        // Calendar months start at 0 and Joda months start at 1, so the month is incremented.
        DateTime targetTimezoneDate = new DateTime(year, month+1, day, hour, min, sec, targetTz);
        return targetTimezoneDate.toDate();
    }

    /**
     * Counts back from now in UTC by the given number of days, hours or minutes, then adds one
     * second. For example, 3 hours at 12:00:00 gives 09:00:01. A negative value moves the start
     * into the future.
     */
    private static Date buildStartDateForOverThePastQuery(
            DataQueryTimeType timeType, int timeValue) {
        // Unknown units throw before any date is returned.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        if (timeType.getValue().equals("days")) {
            calendar.add(Calendar.DAY_OF_MONTH, timeValue * -1);
        } else if (timeType.getValue().equals("hours")) {
            calendar.add(Calendar.HOUR_OF_DAY, timeValue * -1);
        } else if (timeType.getValue().equals("minutes")) {
            calendar.add(Calendar.MINUTE, timeValue * -1);
        } else {
            throw new RuntimeException("Invalid timeType value: "
                    + timeType.getValue());
        }

        // Move the start one second forward.
        calendar.add(Calendar.SECOND, 1);


        // The returned Date is an instant, so the UTC calendar affects only how day and hour
        // arithmetic is applied.
        return calendar.getTime();
    }

}
