/*
 * Date helpers for a reservation's stay. They work in the hotel's time zone, so the dates and
 * night counts match the hotel's calendar rather than the device's. parseHotelTimeZone yields the
 * zone that the other functions take as an argument.
 */
package com.tornelia.icedroidplus.core.mobilekey.util

import android.content.Context
import androidx.core.os.ConfigurationCompat
import com.tornelia.icedroidplus.core.mobilekey.persistence.Reservation
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import org.threeten.bp.temporal.ChronoUnit
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** The hotel's time zone, or the device's when the hotel names none or one that is unknown. */
fun parseHotelTimeZone(reservation: Reservation): TimeZone {
    val id = reservation.hotelTimeZone
    if (id.isNullOrBlank()) return TimeZone.getDefault()
    val zone = TimeZone.getTimeZone(id)
    // getTimeZone answers GMT for an id it does not know.
    return if (zone.id == id) zone else TimeZone.getDefault()
}

/** The stay as "check-in date – check-out date", both dates as seen in the hotel's time zone. */
fun printPeriodStringTo(checkIn: Instant, checkOut: Instant, context: Context, zone: TimeZone): CharSequence {
    // Uses the first of the configuration's locales, or the JVM default when that list gives none.
    val locale = ConfigurationCompat.getLocales(context.resources.configuration).get(0) ?: Locale.getDefault()
    val format = DateFormat.getDateInstance(DateFormat.MEDIUM, locale).apply { timeZone = zone }
    // Both instants go through the same formatter, so they share locale and zone.
    return "${format.format(Date(checkIn.toEpochMilli()))} – ${format.format(Date(checkOut.toEpochMilli()))}"
}

/** Nights of the stay: calendar days between the check-in and check-out dates in the hotel's time zone. */
fun countNightsUntil(checkIn: Instant, checkOut: Instant, zone: TimeZone): Int {
    val zoneId = ZoneId.of(zone.id)
    // Dates are taken before counting, so times of day do not matter: check-in at 23:00 and
    // check-out at 01:00 the next day counts as one night.
    return ChronoUnit.DAYS.between(checkIn.atZone(zoneId).toLocalDate(), checkOut.atZone(zoneId).toLocalDate()).toInt()
}

/** The start of this day in the given time zone. */
fun LocalDate.toJavaDate(zone: TimeZone): Date = Date(atStartOfDay(ZoneId.of(zone.id)).toInstant().toEpochMilli())
