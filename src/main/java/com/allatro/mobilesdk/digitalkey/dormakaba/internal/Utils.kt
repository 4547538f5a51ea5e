/*
 * Date format for comparing key-file timestamps with stored blacklist dates.
 */
package com.allatro.mobilesdk.digitalkey.dormakaba.internal

import org.threeten.bp.format.DateTimeFormatter

/**
 * ISO_LOCAL_DATE_TIME carries no zone, so both sides must be UTC.
 */
internal object Utils {
    /** Form of the key files' "TimeStampUTC" and of the stored blacklist dates (ISO, seconds fraction optional). */
    val KEY_DATE_FORMATTER: DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME
}
