/*
 * Adds an included array of location data to a single reservation response, which Gson takes from
 * the included key. The parcel order runs from the MetaResponse fields through the data field of
 * ReservationDetails and ends with included. The Parcel constructor reads in that same order,
 * starting with super(in).
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class ReservationDetailsWithLocation extends ReservationDetails implements Parcelable {

    @SerializedName("included")
    private LocationData[] included;

    public ReservationDetailsWithLocation() { }

    ReservationDetailsWithLocation(Parcel in) {
        super(in);

        // Copies the generic Parcelable[] into a LocationData[] one element at a time; an element
        // of any other type makes its cast throw ClassCastException, and an array written as null
        // leaves included null.
        Parcelable[] parcelables = in.readParcelableArray(getClass().getClassLoader());
        if (parcelables != null) {
            included = new LocationData[parcelables.length];

            for (int i = 0; i < parcelables.length; ++i)
                included[i] = (LocationData) parcelables[i];
        }
    }

    public LocationData[] getIncluded() {
        return included;
    }

    public void setIncluded(LocationData[] included) {
        this.included = included;
    }

    @Override
    public String toString() {
        return "ReservationDetailsWithLocation: {\n" +
                "  included=\"" + (included == null ? "null" : Arrays.deepToString(included)) + "\",\n" +
                "  @parent = " + super.toString() + "\n" +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // Written after super.writeToParcel so it sits where the Parcel constructor looks for it.
        dest.writeParcelableArray(included, flags);
    }

    public static final Creator<ReservationDetailsWithLocation> CREATOR = new Creator<ReservationDetailsWithLocation>() {
        @Override
        public ReservationDetailsWithLocation createFromParcel(Parcel in) {
            return new ReservationDetailsWithLocation(in);
        }

        @Override
        public ReservationDetailsWithLocation[] newArray(int size) {
            return new ReservationDetailsWithLocation[size];
        }
    };

}
