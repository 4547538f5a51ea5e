/*
 * Pairs a name with a DefaultValue, filled from the JSON keys "name" and "value", and parcels
 * both. The value goes through writeValue and readValue, which tag the object's kind so the reader
 * can rebuild whichever DefaultValue implementation was written.
 */
package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EpochData implements Parcelable {
    @SerializedName(value = "name")
    private String name;

    @SerializedName(value = "value")
    private DefaultValue value;


    public String getName() {
        return this.name;
    };

    public void setName(String name) {
        this.name = name;
    }

    public DefaultValue getValue() {
        return this.value;
    };

    public void setValue(DefaultValue value) {
        this.value = value;
    }


    // --- Object ---------------------------------------------------------------------------------

    @Override
    public String toString() {
        return "EpochData: {\n"
             + "  name=\"" + name + "\",\n"
             + "  value=\"" + value + "\"\n"
             + "}"
             ;
    }


    // --- Parcelable -----------------------------------------------------------------------------

    public static final Parcelable.Creator<EpochData> CREATOR =
            new Parcelable.Creator<EpochData>() {
        public EpochData createFromParcel(Parcel in) {
            return new EpochData(in);
        }
        public EpochData[] newArray(int size) {
            return new EpochData[size];
        }
    };

    public EpochData() { }

    EpochData(Parcel in) {
        name = in.readString();
        // The class loader lets readValue find the concrete DefaultValue class that was written,
        // and a null value reads back as null. The cast assumes that the value at this position
        // was a DefaultValue.
        value = (DefaultValue) in.readValue(getClass().getClassLoader());
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must write in the order the Parcel constructor reads: name, then value.
        dest.writeString(name);
        dest.writeValue(value);
    }

}
