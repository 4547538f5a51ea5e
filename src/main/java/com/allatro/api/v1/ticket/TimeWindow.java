/*
 * Holds a time window read from JSON as an Instant, an immediate flag and a label, and parcels
 * them in the order value, immediate, label.
 */
package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.threeten.bp.Instant;

/**
 * Ticket time window class
 */
public class TimeWindow implements Parcelable {

    @SerializedName("value")
    private Instant value;

    @SerializedName("immediate")
    private boolean immediate;

    @SerializedName("label")
    private String label;

    /**
     * Gson can build instances through this no-arg constructor and then set fields from JSON.
     */
    public TimeWindow() {
        super();
    }

    /**
     * Parcelable constructor
     */
    TimeWindow(Parcel in) {
        // Reads in the same order writeToParcel writes, and readValue restores the Instant or the
        // null that writeValue stored.
        value = (Instant) in.readValue(getClass().getClassLoader());
        // The flag travels as the int 1 or 0, and only 1 reads as true.
        immediate = in.readInt() == 1;
        this.label = in.readString();
    }

    public Instant getValue() {
        return value;
    }

    public void setValue(Instant value) {
        this.value = value;
    }

    public boolean getImmediate() {
        return immediate;
    }

    public void setImmediate(boolean immediate) {
        this.immediate = immediate;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        // Lists the three fields on separate lines with each value in quotes.
        return "TimeWindow: {\n" +
                "  value=\"" + value
                               + "\",\n" +
                "  immediate=\"" + immediate
                               + "\",\n" +
                "  label=\"" + label
                               + "\"\n}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the parcel constructor field for field.
        dest.writeValue(value);
        dest.writeInt(immediate ? 1 : 0);
        dest.writeString(label);
    }

    /**
     * Android finds this field by name when it rebuilds a TimeWindow from a parcel.
     */
    public static final Parcelable.Creator<TimeWindow> CREATOR = new Parcelable.Creator<TimeWindow>() {
        @Override
        public TimeWindow createFromParcel(Parcel in) {
            return new TimeWindow(in);
        }

        @Override
        public TimeWindow[] newArray(int size) {
            return new TimeWindow[size];
        }
    };
}
