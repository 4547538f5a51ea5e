/*
 * Builds date and time formatters and display strings with Joda-Time. Text from the web service is
 * parsed with fixed US English patterns and printed in the locale held by GlobalSettings. The
 * String overloads return the text as received when it does not parse, and null values print as an
 * empty string.
 */
package com.tornelia.icedroidplus.core.global.utility;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Dates and times of the app: the web service's fixed (US English) formats, and display in the
 * chosen language's locale.
 */
public final class IceCalendarManager {
    private static final String TAG = "IceCalendarManager";

    private IceCalendarManager() {
    }

    /**
     * Read on every call, so after setLocale every formatter built from then on uses the new
     * locale.
     */
    private static Locale locale() {
        return GlobalSettings.getInstance().getLocale();
    }

    /** Now. */
    public static DateTime getInstance() {
        return DateTime.now();
    }

    /** Now, without seconds and milliseconds. */
    public static DateTime getTrimmedInstance() {
        // For example, 10:42:37.512 becomes 10:42:00.000.
        return DateTime.now().withSecondOfMinute(0).withMillisOfSecond(0);
    }

    /** A pattern as the web service writes dates (always US English). */
    public static DateTimeFormatter getDateTimeFormatICS(String pattern) {
        return DateTimeFormat.forPattern(pattern).withLocale(Locale.US);
    }

    public static DateTimeFormatter getDateTimeFormat(String pattern) {
        // No locale is given, so Joda uses the JVM's default locale.
        return DateTimeFormat.forPattern(pattern);
    }

    public static DateTimeFormatter getDateTimeFormatWithLocale(String pattern) {
        return DateTimeFormat.forPattern(pattern).withLocale(locale());
    }

    public static SimpleDateFormat getSimpleDateFormat(String pattern) {
        // Returns a new instance on every call, because SimpleDateFormat is not thread-safe and
        // one instance must not be shared across threads.
        return new SimpleDateFormat(pattern, locale());
    }

    /** "AM"/"PM" in the display locale. */
    public static String printAmPmForDisplay(String amPm) {
        // Any text other than "PM", in any case and including null, counts as AM. The hour is only
        // a sample time, 13:00 or 1:00, whose AM/PM marker the "a" pattern prints.
        int hour = "PM".equalsIgnoreCase(amPm) ? 13 : 1;
        return DateTimeFormat.forPattern("a").withLocale(locale()).print(new LocalTime(hour, 0));
    }

    public static String printDateTime(DateTime dateTime) {
        // Joda's toString gives ISO 8601 text with the offset, not a display format.
        return dateTime == null ? "" : dateTime.toString();
    }

    public static String printDateTimeForDisplay(DateTime dateTime, SimpleDateFormat format) {
        return dateTime == null ? "" : format.format(dateTime.toDate());
    }

    public static String printDateWithLocale(DateTime dateTime) {
        if (dateTime == null) return "";
        return DateTimeFormat.mediumDate().withLocale(locale()).print(dateTime);
    }

    /** A date the web service sent in the given pattern, shown in the display locale; as sent if it does not parse. */
    public static String printDateWithLocale(String date, String icsPattern) {
        try {
            // Parsing in US English means month and day names from the service parse whatever the
            // display locale is.
            return printDateWithLocale(getDateTimeFormatICS(icsPattern).parseDateTime(date));
        } catch (Exception e) {
            IceLogger.w(TAG, "Unparsable date " + date);
            // A null date also ends up here and gives an empty string.
            return date == null ? "" : date;
        }
    }

    public static String printTimeWithLocale(Context context, DateTime dateTime) {
        if (dateTime == null) return "";
        return timeFormat(context).print(dateTime);
    }

    /** A time the web service sent as "h:mm a", shown in the display locale; as sent if it does not parse. */
    public static String printTimeWithLocale(Context context, String time) {
        try {
            // For example, "2:05 PM" prints as "14:05" on a 24-hour device and in the locale's
            // "h:mm a" form otherwise.
            return timeFormat(context).print(getDateTimeFormatICS("h:mm a").parseLocalTime(time));
        } catch (Exception e) {
            IceLogger.w(TAG, "Unparsable time " + time);
            return time == null ? "" : time;
        }
    }

    private static DateTimeFormatter timeFormat(Context context) {
        // With no context, this uses the snapshot GlobalSettings took during init rather than the
        // device's current setting.
        boolean is24 = context != null ? DateFormat.is24HourFormat(context) : GlobalSettings.getInstance().is24Hour();
        return DateTimeFormat.forPattern(is24 ? "H:mm" : "h:mm a").withLocale(locale());
    }
}
