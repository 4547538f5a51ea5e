/*
 * Pairs a type string with the reservation-import attributes to form the data part of an import
 * request, and flattens both into an Android Parcel: the type as a string, then the attributes as
 * a nested Parcelable, read back by the Parcel constructor in that same order.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ImportReservationRequestData implements Parcelable
{
    /**
     * Indicates what the data represents.
     */
    @SerializedName("type")
    private String type;

    /**
     * Attributes for the reservation
     */
    @SerializedName("attributes")
    private ImportReservationRequestAttrs attributes;

    public ImportReservationRequestData() {}

    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public ImportReservationRequestAttrs getAttributes() {
        return attributes;
    }

    public void setAttributes(final ImportReservationRequestAttrs attributes) {
        this.attributes = attributes;
    }

    @Override
    public String toString() {
        // Null attributes print as the word null instead of calling toString on them; type is
        // concatenated directly, which also prints null when it is unset.
        return "ImportReservationRequestData: {\n" +
                "  type=\"" + type + "\",\n" +
                "  attributes=\"" + ((attributes != null) ? attributes.toString() : "null") + "\"\n" +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.type);
        dest.writeParcelable(this.attributes, flags);
    }

    ImportReservationRequestData(Parcel in)
    {
        this.type = in.readString();
        // Read with this class's loader so the nested attributes class can be found; a null
        // written by writeParcelable comes back as null.
        this.attributes = in.readParcelable(getClass().getClassLoader());
    }

    public static final Parcelable.Creator<ImportReservationRequestData> CREATOR
        = new Parcelable.Creator<ImportReservationRequestData>() {

        @Override
        public ImportReservationRequestData createFromParcel(Parcel source) {
            return new ImportReservationRequestData(source);
        }

        @Override
        public ImportReservationRequestData[] newArray(int size) {
            return new ImportReservationRequestData[size];
        }
    };
 }
