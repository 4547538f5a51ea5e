/*
 * Carries two optional update fields, a flag and an identifier, which Gson maps to "is_hidden" and
 * "message_platform_id" and which are copied through a Parcel in that field order. The flag is a
 * boxed Boolean, so null stays distinct from false on both paths.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AppInstallUpdate implements Parcelable {
    @SerializedName("is_hidden")
    private Boolean isHidden;
    @SerializedName("message_platform_id")
    private String messagePlatformId;

    public AppInstallUpdate() {
    }

    public Boolean getIsHidden() {
        return this.isHidden;
    }

    public void setIsHidden(Boolean isHidden) {
        this.isHidden = isHidden;
    }

    public String getMessagePlatformId() {
        return this.messagePlatformId;
    }

    public void setMessagePlatformId(String messagePlatformId) {
        this.messagePlatformId = messagePlatformId;
    }

    @Override
    public String toString() {
        return "AppInstallUpdate: {\n" +
            "  isHidden=\"" + this.isHidden + "\",\n" +
            "  messagePlatformId=\"" + this.messagePlatformId + "\"\n" +
            "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the value with its type, so a null flag is written and later read back
        // as null rather than false.
        dest.writeValue(this.isHidden);
        dest.writeString(this.messagePlatformId);
    }

    AppInstallUpdate(Parcel in) {
        // readValue returns the tagged object as Object, hence the cast; it must run before
        // readString to mirror the write order.
        this.isHidden = (Boolean) in.readValue(getClass().getClassLoader());
        this.messagePlatformId = in.readString();
    }

    public static final Parcelable.Creator<AppInstallUpdate> CREATOR = new Parcelable.Creator<AppInstallUpdate>() {
        @Override
        public AppInstallUpdate createFromParcel(Parcel parcel) {
            return new AppInstallUpdate(parcel);
        }

        @Override
        public AppInstallUpdate[] newArray(int size) {
            return new AppInstallUpdate[size];
        }
    };
}
