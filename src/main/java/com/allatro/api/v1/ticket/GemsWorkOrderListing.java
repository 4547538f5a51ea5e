/*
 * Wraps the work-order array found under "entities" in JSON and moves it through a Parcel as one
 * parcelable array, read back element by element as WorkOrder.
 */
package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * A listing of GEMS work orders.
 */
public class GemsWorkOrderListing implements Parcelable {

    public GemsWorkOrderListing() {
    }

    GemsWorkOrderListing(Parcel in) {
        // Resolves element classes with this class's loader; if the parcel holds a null array,
        // entities stays null.
        Parcelable[] tmpEntities = in.readParcelableArray(
                this.getClass().getClassLoader());
        if (tmpEntities != null) {
            this.entities = new WorkOrder[tmpEntities.length];
            for (int i = 0; i < tmpEntities.length; ++i) {
                // Each element is cast, so a parcel holding another Parcelable type fails with
                // ClassCastException.
                this.entities[i] = (WorkOrder) tmpEntities[i];
            }
        }
    }

    public WorkOrder[] getEntities() {
        return this.entities;
    }

    public void setEntities(WorkOrder[] entities) {
        this.entities = entities;
    }

    // OBJECT DATA MEMBERS
    @SerializedName("entities")
    private WorkOrder[] entities;

    @Override
    public String toString() {
        // deepToString prints each WorkOrder through its own toString.
        String tmpEntities = (entities != null) ? Arrays.deepToString(entities) : "null";
        return "GemsWorkOrderListing: {\n  entities=\"" + tmpEntities + "\"\n}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A null array is recorded too, and the constructor reads it back as null.
        out.writeParcelableArray(this.entities, flags);
    }

    public static final Parcelable.Creator<GemsWorkOrderListing> CREATOR
            = new Parcelable.Creator<GemsWorkOrderListing>() {
        @Override
        public GemsWorkOrderListing createFromParcel(Parcel in) {
            return new GemsWorkOrderListing(in);
        }

        @Override
        public GemsWorkOrderListing[] newArray(int size) {
            return new GemsWorkOrderListing[size];
        }
    };
}
