/*
 * Each pair converts a value one way and back and passes null through unchanged, so nullable
 * columns stay null. Enum names are read back with valueOf, which throws IllegalArgumentException
 * for a name the enum no longer has; that failure surfaces when a DAO reads the row.
 */
package com.tornelia.icedroidplus.core.mobilekey.persistence.db

import android.net.Uri
import androidx.room.TypeConverter
import com.allatro.mobilesdk.digitalkey.api.AllatroCreditCardRequirement
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationState
import com.allatro.mobilesdk.digitalkey.api.IdVerificationRequirement
import org.threeten.bp.Instant

/**
 * Column forms of the reservation tables' values: instants as epoch milliseconds, enums by name,
 * attachment locations as URI text.
 */
class ReservationTypeConverters {
    /**
     * An instant 1.5 seconds after the epoch becomes 1500; any precision below a millisecond is
     * lost.
     */
    @TypeConverter
    fun fromInstant(value: Instant?): Long? = value?.toEpochMilli()

    @TypeConverter
    fun toInstant(value: Long?): Instant? = value?.let { Instant.ofEpochMilli(it) }

    @TypeConverter
    fun fromReservationState(value: AllatroReservationState?): String? = value?.name

    @TypeConverter
    fun toReservationState(value: String?): AllatroReservationState? =
        value?.let { AllatroReservationState.valueOf(it) }

    @TypeConverter
    fun fromCreditCardRequirement(value: AllatroCreditCardRequirement?): String? = value?.name

    /**
     * This method shares its name with the one above and differs only in parameter type; Room
     * matches converters by their types, not their names.
     */
    @TypeConverter
    fun fromCreditCardRequirement(value: String?): AllatroCreditCardRequirement? =
        value?.let { AllatroCreditCardRequirement.valueOf(it) }

    @TypeConverter
    fun fromIdVerificationRequirement(value: IdVerificationRequirement?): String? = value?.name

    @TypeConverter
    fun toIdVerificationRequirement(value: String?): IdVerificationRequirement? =
        value?.let { IdVerificationRequirement.valueOf(it) }

    /**
     * ReservationMetaDao_Impl also calls this directly to store attachment locations, and toUri to
     * read them back.
     */
    @TypeConverter
    fun fromUri(value: Uri?): String? = value?.toString()

    @TypeConverter
    fun toUri(value: String?): Uri? = value?.let { Uri.parse(it) }
}
