/*
 * Room converters that store LocalDateTime as text and read it back with the same
 * Utils.KEY_DATE_FORMATTER, so a value keeps only the precision that pattern keeps.
 */
package com.allatro.mobilesdk.digitalkey.dormakaba.internal.persistence.db

import androidx.room.TypeConverter
import com.allatro.mobilesdk.digitalkey.dormakaba.internal.Utils
import org.threeten.bp.LocalDateTime

class Converters {

    @TypeConverter
    fun localDateTimeString(localDateTime: LocalDateTime): String {
        return localDateTime.format(Utils.KEY_DATE_FORMATTER)
    }

    @TypeConverter
    fun stringToLocalDateTime(localDateTimeStr: String): LocalDateTime {
        // Stored text that does not match the formatter makes parse throw.
        return LocalDateTime.parse(localDateTimeStr, Utils.KEY_DATE_FORMATTER)
    }
}
