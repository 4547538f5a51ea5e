/*
 * Holds a work order's location name and type as Gson-mapped strings and carries them across
 * processes as a Parcelable. writeToParcel and the Parcel constructor used by CREATOR must write
 * and read the two strings in the same order, name then type. Swapping either side would silently
 * exchange the two values after a round trip.
 */
package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WorkOrderLocation implements Parcelable
{
    @SerializedName("location_name")
    private String locationName;

    @SerializedName("location_type")
    private String locationType;

    public WorkOrderLocation() {}

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(final String locationName) {
        this.locationName = locationName;
    }

    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(final String locationType) {
        this.locationType = locationType;
    }

    @Override
    public String toString() {
        // Null fields print as the word null through string concatenation, so no null guard is
        // needed here.
        return "WorkOrderLocation: {\n" +
               "  locationName=\"" + locationName + "\",\n" +
               "  locationType=\"" + locationType + "\"\n" +
               "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.locationName);
        dest.writeString(this.locationType);
    }

    WorkOrderLocation(Parcel in)
    {
        // The read order matches writeToParcel. readString returns null for a string written as
        // null, so unset fields survive the round trip.
        this.locationName = in.readString();
        this.locationType = in.readString();
    }

    public static final Creator<WorkOrderLocation> CREATOR = new Creator<WorkOrderLocation>()
    {
        public WorkOrderLocation createFromParcel(Parcel source)
        {
            return new WorkOrderLocation(source);
        }

        public WorkOrderLocation[] newArray(int size)
        {
            return new WorkOrderLocation[size];
        }
    };
}
