/*
 * Gives a date format with pattern "EEE d": the short weekday name, then the day of the month.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager

import java.text.SimpleDateFormat

object DateFormatProvider: () -> SimpleDateFormat {
    override fun invoke() = IceCalendarManager.getSimpleDateFormat("EEE d")
}
