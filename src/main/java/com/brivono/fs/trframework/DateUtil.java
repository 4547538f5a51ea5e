/*
 * Converts calendar fields to epoch milliseconds in the local zone or UTC, and milliseconds back
 * into Calendar objects. Fields are range-checked and formatted as padded ISO-like or compact
 * strings. Formatting and parsing with SimpleDateFormat use a given zone and the US locale. Day
 * counts and 3.75-second slots are measured from 2000-01-01 UTC. Every call builds a fresh
 * Calendar or SimpleDateFormat, so no formatter is shared between calls or threads.
 */
package com.brivono.fs.trframework;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Provides date helpers for local/UTC conversion and ISO-style date formatting and parsing used in
 * framework payloads.
 */
final class DateUtil {
    private static String amMarker = "AM";
    private static String pmMarker = "PM";

    /**
     * Retrieves the number of milliseconds for the specified local time.
     *
     * @param year   The year component.
     * @param month  The month component (1 to 12).
     * @param day    The day component.
     * @param hour   The hour component (0 to 23).
     * @param minute The minute component (0 to 59).
     * @param second The second component (0 to 59).
     * @return The number of milliseconds for the specified time.
     */
    public static long localTimeMillis(
            int year, int month, int day, int hour, int minute, int second) {
        // Calendar defaults to local time.
        Calendar calendar = new GregorianCalendar();
        // The calendar starts at the current instant, and every field is overwritten. The month
        // becomes the zero-based Calendar value, and milliseconds are cleared so the result is a
        // whole second. The calendar is lenient, so out-of-range input rolls over: day 32 of month
        // 1 becomes day 1 of month 2.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);

        Date date = calendar.getTime();
        return date.getTime();
    }

    /**
     * Retrieves the number of milliseconds for the specified UTC time.
     *
     * @param year   The year component.
     * @param month  The month component (1 to 12).
     * @param day    The day component.
     * @param hour   The hour component (0 to 23).
     * @param minute The minute component (0 to 59).
     * @param second The second component (0 to 59).
     * @return The number of milliseconds for the specified time.
     */
    public static long utcTimeMillis(
            int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = new GregorianCalendar();
        // The zone is set before the fields so that they are read as UTC.
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);

        Date date = calendar.getTime();
        return date.getTime();
    }

    /**
     * Creates a calendar instance using local time.
     */
    public static Calendar localCalendar(long timeInMillis) {
        Calendar calendar = new GregorianCalendar();
        // The calendar keeps the default zone, so its fields read as local time.
        calendar.setTime(new Date(timeInMillis));
        return calendar;
    }

    /**
     * Creates a calendar instance using UTC time.
     */
    public static Calendar utcCalendar(long timeInMillis) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        calendar.setTime(new Date(timeInMillis));
        return calendar;
    }

    /**
     * Formats a date using the local timezone.
     *
     * @param timeInMillis the time in milliseconds since "epoch."
     * @return A formatted date time (yyyy-MM-ddTHH:mm:ss.SSS).
     */
    public static String formatLocal(long timeInMillis) {
        return formatCalendarIso(localCalendar(timeInMillis));
    }

    /**
     * Formats a date using the UTC timezone.
     *
     * @param timeInMillis The time in milliseconds since "epoch."
     * @return A formatted date time (yyyy-MM-ddTHH:mm:ss.SSS).
     */
    public static String formatUtc(long timeInMillis) {
        return formatCalendarIso(utcCalendar(timeInMillis));
    }

    /**
     * Formats a calendar as yyyy-MM-ddTHH:mm:ss.SSS.
     *
     * @param calendar The calendar to format.
     * @return The formatted date time.
     */
    public static String formatCalendarIso(Calendar calendar) {
        // MONTH is zero-based, so one is added to match the 1 to 12 range checked later.
        return formatIsoDateTimeMillis(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND),
                calendar.get(Calendar.MILLISECOND));
    }

    /**
     * Formats date and time components as yyyyMMddHHmmss.
     *
     * @param year   The year to format.
     * @param month  The month to format.
     * @param day    The day to format.
     * @param hour   The hour to format.
     * @param minute The minute to format.
     * @param second The second to format.
     * @return A formatted date-time without component separators.
     */
    public static String formatCompactDateTime(
            int year, int month, int day, int hour, int minute, int second) {
        // Throws IllegalArgumentException for an out-of-range field. Each field is zero-padded, so
        // year 7 becomes "0007" and month 3 becomes "03".
        checkDateRanges(year, month, day, hour, minute, second);
        final StringBuffer result = new StringBuffer();
        result.append(StringUtil.zeroPadInt(year, 4));
        result.append(StringUtil.zeroPadInt(month, 2));
        result.append(StringUtil.zeroPadInt(day, 2));
        result.append(StringUtil.zeroPadInt(hour, 2));
        result.append(StringUtil.zeroPadInt(minute, 2));
        result.append(StringUtil.zeroPadInt(second, 2));
        return result.toString();
    }

    /**
     * Formats date and time components as yyyy-MM-ddTHH:mm:ss.SSS.
     *
     * @param year         The year to format.
     * @param month        The month to format.
     * @param day          The day to format.
     * @param hour         The hour to format.
     * @param minute       The minute to format.
     * @param second       The second to format.
     * @param milliseconds The milliseconds to format.
     * @return The formatted date-time.
     */
    public static String formatIsoDateTimeMillis(int year, int month, int day,
                                                 int hour, int minute, int second,
                                                 int milliseconds) {
        // The same checks apply. Milliseconds are not range-checked and are padded to three
        // digits, so 5 becomes "005".
        checkDateRanges(year, month, day, hour, minute, second);
        final StringBuffer result = new StringBuffer();
        result.append(StringUtil.zeroPadInt(year, 4)).append('-');
        result.append(StringUtil.zeroPadInt(month, 2)).append('-');
        result.append(StringUtil.zeroPadInt(day, 2));
        result.append('T');
        result.append(StringUtil.zeroPadInt(hour, 2)).append(':');
        result.append(StringUtil.zeroPadInt(minute, 2)).append(':');
        result.append(StringUtil.zeroPadInt(second, 2));
        result.append('.');
        result.append(StringUtil.zeroPadInt(milliseconds, 3));
        return result.toString();
    }

    /**
     * The day limit is 31 for every month, so day 31 of month 2 passes. The year range of 1 to
     * 9999 keeps the year at four digits.
     */
    private static void checkDateRanges(
            int year, int month, int day, int hour, int minute, int second) {
        // A second of -1 is accepted.
        if ((year < 1) || (year > 9999))
            throw new IllegalArgumentException("year is out of bounds");
        if ((month < 1) || (month > 12))
            throw new IllegalArgumentException("month is out of bounds");
        if ((day < 1) || (day > 31))
            throw new IllegalArgumentException("day is out of bounds");
        if ((hour < 0) || (hour > 23))
            throw new IllegalArgumentException("hour is out of bounds");
        if ((minute < 0) || (minute > 59))
            throw new IllegalArgumentException("minute is out of bounds");
        if (((second != -1) && ((second < 0) || (second > 59))))
            throw new IllegalArgumentException("second is out of bounds");
    }

    /**
     * Returns a UTC formatted date time (yyyy-MM-dd'T'HH:mm:ss.SSS'Z').
     *
     * @param millisDate The time in milliseconds since "epoch." If null, returns null.
     * @return A formatted UTC date time or null.
     */
    public static String formatIsoUtc(Long millisDate) {
        // 'Z' is a quoted literal, not a zone pattern, so the output is UTC only because the UTC
        // zone is passed.
        return formatMillis(
                millisDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone.getTimeZone("UTC"));
    }

    /**
     * Returns a formatted date.
     *
     * @param millisDate The date.
     * @param format     The date format.
     * @param timeZone   The time zone.
     * @return A formatted date time or null.
     */
    public static String formatMillis(Long millisDate, String format, TimeZone timeZone) {
        if (millisDate != null) {
            final Date date = new Date(millisDate);
            return formatDate(date, format, timeZone);
        }
        return null;
    }

    /**
     * Returns a formatted date.
     *
     * @param date     The date.
     * @param format   The date format.
     * @param timeZone The time zone.
     * @return A formatted date time or null.
     */
    public static String formatDate(Date date, String format, TimeZone timeZone) {
        if (date != null) {
            // Locale.US keeps ASCII digits whatever the device settings are. A new formatter per
            // call avoids sharing SimpleDateFormat, which is not thread-safe.
            final SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
            sdf.setTimeZone(timeZone);
            // The calendar is replaced by a Gregorian one in the same zone, so formatting follows
            // that zone.
            sdf.setCalendar(new GregorianCalendar(timeZone, Locale.US));
            return sdf.format(date);
        }
        return null;
    }

    /**
     * Parses a UTC date string such as the one returned by formatIsoUtc.
     *
     * @param dateUtcString The UTC date string.
     * @return The parsed Date, or null on failure.
     */
    public static Date parseIsoUtc(String dateUtcString) {
        // Expects the formatIsoUtc pattern; sanitizeServerDate shortens longer fractions to its
        // three digits.
        return parseDate(dateUtcString, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone.getTimeZone("UTC"));
    }

    /**
     * Shortens the fractional seconds of a server date string ending in 'Z' to three digits.
     *
     * @param theDateString The date string.
     * @return The shortened string, or the input if it has no such fraction.
     */
    public static String sanitizeServerDate(String theDateString) {
        try {
            // Splits at the first '.'. For example, "12:00:00.1234567Z" gives the fraction
            // "1234567Z", which is cut to "12:00:00.123Z". A fraction such as "5Z" is shorter than
            // four characters, so the input is returned unchanged.
            int fractionIndex = theDateString.indexOf(".");
            if (fractionIndex != -1) {
                String trimmedDate = theDateString.substring(0, fractionIndex);
                String fractionDate = theDateString.substring(fractionIndex + 1);
                if (fractionDate.endsWith("Z") && (fractionDate.length() >= 4)) {
                    // Keep the first three digits and re-append the 'Z'.
                    return trimmedDate + '.' + fractionDate.substring(0, 3) + 'Z';
                }
            }
        } catch (Exception ex) {
            // A null input throws here and is logged, and null is then returned.
            TrLogger.logInfoError(DateUtil.class, "sanitizeServerDateString", ex);
        }

        return theDateString;
    }

    private static Date parseDate(String dateString, String format, TimeZone timeZone) {
        if ((dateString != null) && (format != null)) {
            try {
                final SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
                sdf.setTimeZone(timeZone);
                sdf.setCalendar(new GregorianCalendar(timeZone, Locale.US));
                return sdf.parse(dateString);
            } catch (Exception ex) {
                // Parse failures are reported as null.
            }
        }
        return null;
    }

    /**
     * @return The milliseconds of 2000-01-01 00:00:00 UTC.
     */
    /* package */ static long baseEpochMillis() {
        // Recomputed on every call.
        return utcTimeMillis(2000, 1, 1, 0, 0, 0);
    }

    /**
     * Returns the number of days that have elapsed since the base epoch.
     *
     * @param epochMillis the time in millis to reference
     * @return The number of whole days elapsed since the base epoch.
     */
    /* package */ static int daysSinceBase(long epochMillis) {
        // The division is done in doubles, and the cast truncates toward zero: 36 hours after the
        // base gives 1.5 and then 1.
        return (int)((epochMillis - baseEpochMillis()) / 1000d / 60d / 60d / 24d);
    }

    /**
     * Counts the 3.75-second slots from the start of the day of epochMillis until now.
     *
     * @return The number of time slots.
     */
    /* package */ static int timeSlotSinceBase(long epochMillis) {
        // Start of the day that contains epochMillis, counted in whole days from the base epoch in
        // UTC.
        long baseEpochMillis = baseEpochMillis() + daysSinceBase(epochMillis) * 24L * 60L * 60L * 1000L;
        // The slots run to the current time, not to epochMillis. One minute after that day starts
        // gives 60 / 3.75 = 16, and a full day holds 23040 slots.
        long currentTime = System.currentTimeMillis();
        // The cast truncates to whole slots.
        return (int)(long)((currentTime - baseEpochMillis) / 1000d / 3.75d);
    }
}
