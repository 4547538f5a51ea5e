/*
 * Pairs a "type" string with the loyalty import attributes, forming the data object that
 * LoyaltyImportReservationRequest wraps. When parceled, the type string is written before the
 * nested attributes Parcelable, and the Parcel constructor reads in that same order. CREATOR hands
 * the parcel to that constructor.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LoyaltyImportReservationRequestData implements Parcelable {
    @SerializedName("type")
    private String type;

    @SerializedName("attributes")
    private LoyaltyImportReservationRequestAttrs attributes;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public LoyaltyImportReservationRequestAttrs getAttributes() {
        return attributes;
    }

    public void setAttributes(LoyaltyImportReservationRequestAttrs attributes) {
        this.attributes = attributes;
    }

    @Override
    public String toString() {
        String file = "";
        file += "LoyaltyImportReservationRequestData: {\n";
        file += "  type=\"" + type + "\",\n";
        // Only the nested attributes are null-guarded; type is concatenated directly, and a null
        // shows as the text null.
        file += "  attributes=\"" + (attributes != null ? attributes.toString() : "null") + "\"\n";
        file += "}";
        return file;
    }

    public LoyaltyImportReservationRequestData() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(type);
        // The nested object is written with its class name, so reading needs a class loader that
        // can find LoyaltyImportReservationRequestAttrs; a null attributes is written as a null
        // marker.
        out.writeParcelable(attributes, flags);
    }

    LoyaltyImportReservationRequestData(Parcel in) {
        type = in.readString();
        attributes = (LoyaltyImportReservationRequestAttrs) in.readParcelable(getClass().getClassLoader());
    }

    public static final Parcelable.Creator<LoyaltyImportReservationRequestData> CREATOR = new Parcelable.Creator<LoyaltyImportReservationRequestData>() {
        public LoyaltyImportReservationRequestData createFromParcel(Parcel in) {
            return new LoyaltyImportReservationRequestData(in);
        }

        @Override
        public LoyaltyImportReservationRequestData[] newArray(int size) {
            return new LoyaltyImportReservationRequestData[size];
        }
    };
}
