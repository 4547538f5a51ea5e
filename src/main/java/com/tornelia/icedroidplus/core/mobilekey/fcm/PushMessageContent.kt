/*
 * Holds a content push message's fields so it can travel in an Android Parcel. writeToParcel
 * writes the five strings and then the content type, and the Parcel constructor reads them back in
 * that same order, so both must change together.
 */
package com.tornelia.icedroidplus.core.mobilekey.fcm

import android.os.Parcel
import android.os.Parcelable

data class PushMessageContent(val message: String?,
                              val affiliateId: String?,
                              val reservationId: String?,
                              val sound: String?,
                              val contentId: String?,
                              val contentType: PushContentType) : PushMessageData, Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(message)
        writeString(affiliateId)
        writeString(reservationId)
        writeString(sound)
        writeString(contentId)
        // Stores the enum by ordinal, so reordering or inserting PushContentType constants changes
        // which type an int maps to on read.
        writeInt(contentType.ordinal)
    }

    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents() = 0

    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            PushContentType.values()[source.readInt()]
    )

    companion object {
        // Android looks CREATOR up as a static field, which @JvmField exposes.
        @JvmField
        val CREATOR: Parcelable.Creator<PushMessageContent> = object : Parcelable.Creator<PushMessageContent> {
            override fun createFromParcel(source: Parcel): PushMessageContent = PushMessageContent(source)
            override fun newArray(size: Int): Array<PushMessageContent?> = arrayOfNulls(size)
        }
    }
}
