/*
 * Wraps a UserMessage from the digital key SDK as the app's Message type and makes it Parcelable.
 * The UserMessage constructor fills in the id, text, send time and subject, then builds the
 * displayed content. The Parcel constructor and CREATOR restore an instance entirely through
 * Message's own parceling.
 */
package com.tornelia.icedroidplus.core.mobilekey.persistence

import android.os.Parcel
import android.os.Parcelable
import android.text.Spanned
import android.text.SpannedString
import com.tornelia.icedroidplus.core.global.domain.Message
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager
import com.tornelia.icedroidplus.core.utility.IceDescriptions
import com.allatro.mobilesdk.digitalkey.api.UserMessage
import org.joda.time.format.ISODateTimeFormat
import org.threeten.bp.Instant

class KcsMessage : Message, Parcelable {

    constructor(source: Parcel) : super(source)

    constructor(message: UserMessage) {
        // Prefixes the SDK id, so an id of 42 becomes kcs_42.
        this.messageId = "kcs_${message.id}"
        this.messageContent = message.message
        // A missing creation time falls back to the current moment.
        this.sendDateTime = IceCalendarManager.getInstance().withMillis(
            (message.created ?: Instant.now()).toEpochMilli()
        )
        // sendDate holds the same moment as an ISO-8601 string, the format parseDateTime reads
        // back.
        this.sendDate = sendDateTime.toString(ISODateTimeFormat.dateTime())
        this.messageSubject = IceDescriptions.get(
            "profile",
            "offerMessageTitle"
        )
        // Runs last because parseContent reads messageContent, which must already be set.
        parseContent()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = super.writeToParcel(parcel, flags)

    override fun describeContents() = 0

    override fun parseContent() {
        // The text is wrapped as is, with no markup parsed.
        parsedContent = SpannedString(messageContent) as Spanned
    }

    override fun parseDateTime() {
        sendDateTime = ISODateTimeFormat.dateTime().parseDateTime(sendDate)
    }

    companion object CREATOR : Parcelable.Creator<KcsMessage> {
        override fun createFromParcel(parcel: Parcel): KcsMessage {
            return KcsMessage(parcel)
        }

        override fun newArray(size: Int): Array<KcsMessage?> {
            return arrayOfNulls(size)
        }
    }
}
