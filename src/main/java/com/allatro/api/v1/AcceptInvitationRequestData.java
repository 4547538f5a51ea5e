/*
 * Forms the data object of the accept request: a type string plus the attributes object that holds
 * the invite code. Gson maps them from the JSON keys type and attributes. Parcelling writes the
 * type first and the attributes second, and the Parcel constructor must read them in that order.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AcceptInvitationRequestData implements Parcelable {

    public AcceptInvitationRequestData() {
    }

    /**
     * The type is sent exactly as set; nothing here fills in or checks a value.
     */
    @SerializedName("type")
    private String type;

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @SerializedName("attributes")
    private AcceptInvitationRequestAttrs attributes;

    public AcceptInvitationRequestAttrs getAttributes() {
        return this.attributes;
    }

    public void setAttributes(AcceptInvitationRequestAttrs attributes) {
        this.attributes = attributes;
    }

    @Override
    public String toString() {
        return "AcceptInvitationRequestData: {\n" +
                "  type=\"" + type + "\",\n" +
                "  attributes=\"" + (attributes != null ? attributes.toString() : "null") + "\"\n" +
                "}";
    }

    // region Parcelable

    AcceptInvitationRequestData(Parcel in) {
        // The string comes first and the nested Parcelable second, matching writeToParcel. Reading
        // attributes first would take the type string as the start of a Parcelable and misread the
        // stream.
        type = in.readString();
        attributes = in.readParcelable(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        // flags are passed unchanged to the nested object's own writeToParcel.
        dest.writeParcelable(this.attributes, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AcceptInvitationRequestData> CREATOR = new Parcelable.Creator<AcceptInvitationRequestData>() {
        @Override
        public AcceptInvitationRequestData createFromParcel(Parcel source) {
            return new AcceptInvitationRequestData(source);
        }

        @Override
        public AcceptInvitationRequestData[] newArray(int size) {
            return new AcceptInvitationRequestData[size];
        }
    };

    // endregion
}
