/*
 * Wraps the notes string of a work order body for Gson and parcels that one string.
 */
package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Ticket work order body class
 */
public class WorkOrderBody implements Parcelable {

    @SerializedName("notes")
    private String notes;

    /**
     * Gson can create instances through this no-arg constructor before setting notes.
     */
    public WorkOrderBody() {
        super();
    }

    /**
     * Parcelable constructor
     */
    WorkOrderBody(Parcel in) {
        // Reads back the one string writeToParcel wrote, and a null notes value stays null.
        this.notes = in.readString();
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes){
        this.notes = notes;
    }

    @Override
    public String toString() {
        // Prints notes in quotes inside a braced block.
        return "WorkOrderBody: {\n" +
                "  notes=\"" + notes
                               + "\"\n}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(notes);
    }

    /**
     * Android finds this field by name to rebuild a WorkOrderBody from a parcel.
     */
    public static final Parcelable.Creator<WorkOrderBody> CREATOR = new Parcelable.Creator<WorkOrderBody>() {
        @Override
        public WorkOrderBody createFromParcel(Parcel in) {
            return new WorkOrderBody(in);
        }

        @Override
        public WorkOrderBody[] newArray(int size) {
            return new WorkOrderBody[size];
        }
    };
}
