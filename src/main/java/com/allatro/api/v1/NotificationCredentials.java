/*
 * Pairs a push platform name with the device's id on that platform, as Gson maps them from
 * message_platform and message_platform_id. Setters let code build one before it is sent. It
 * parcels the two strings platform first, and the Parcel constructor reads them back in that same
 * order.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Push-message platform and the id a device is reached by on it.
 */
public class NotificationCredentials implements Parcelable {
    @SerializedName("message_platform")
    private String messagePlatform;

    @SerializedName("message_platform_id")
    private String messagePlatformId;

    public NotificationCredentials() {
    }

    /**
     * Order must match writeToParcel; swapping the two reads would exchange platform and id
     * without any error, since both are strings.
     */
    protected NotificationCredentials(Parcel in) {
        messagePlatform = in.readString();
        messagePlatformId = in.readString();
    }

    public String getMessagePlatform() {
        return messagePlatform;
    }

    public void setMessagePlatform(String messagePlatform) {
        this.messagePlatform = messagePlatform;
    }

    public String getMessagePlatformId() {
        return messagePlatformId;
    }

    public void setMessagePlatformId(String messagePlatformId) {
        this.messagePlatformId = messagePlatformId;
    }

    @Override
    public String toString() {
        return "NotificationCredentials: {\n" +
                "  messagePlatform=\"" + messagePlatform + "\",\n" +
                "  messagePlatformId=\"" + messagePlatformId + "\",\n" +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messagePlatform);
        dest.writeString(messagePlatformId);
    }

    /**
     * Android's hook for rebuilding instances; newArray only makes an empty array of the given
     * size.
     */
    public static final Creator<NotificationCredentials> CREATOR = new Creator<NotificationCredentials>() {
        @Override
        public NotificationCredentials createFromParcel(Parcel in) {
            return new NotificationCredentials(in);
        }

        @Override
        public NotificationCredentials[] newArray(int size) {
            return new NotificationCredentials[size];
        }
    };
}
