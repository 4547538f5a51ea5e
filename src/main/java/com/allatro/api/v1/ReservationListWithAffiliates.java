/*
 * Extends the reservation list with an included array of affiliate data, which Gson fills from the
 * included key. The stream holds the MetaResponse fields, then the reservation array, then
 * included. The Parcel constructor follows the same order by calling super(in) first.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class ReservationListWithAffiliates extends ReservationList implements Parcelable {

    @SerializedName("included")
    private AffiliateData[] included;

    public ReservationListWithAffiliates() { }

    ReservationListWithAffiliates(Parcel in) {
        super(in);

        // Reads the second array in the stream, after ReservationList has consumed data; the
        // elements are copied into a new AffiliateData[] with a cast each, and an array written as
        // null leaves included null.
        Parcelable[] parcelables = in.readParcelableArray(getClass().getClassLoader());
        if (parcelables != null) {
            included = new AffiliateData[parcelables.length];

            for (int i = 0; i < parcelables.length; ++i)
                included[i] = (AffiliateData) parcelables[i];
        }
    }

    public AffiliateData[] getIncluded() {
        return included;
    }

    public void setIncluded(AffiliateData[] included) {
        this.included = included;
    }

    @Override
    public String toString() {
        return "ReservationListWithAffiliates: {\n" +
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

        dest.writeParcelableArray(included, flags);
    }

    /**
     * Its own CREATOR lets Android rebuild this subclass, and not a plain ReservationList, from
     * the class name recorded in the Parcel.
     */
    public static final Creator<ReservationListWithAffiliates> CREATOR = new Creator<ReservationListWithAffiliates>() {
        @Override
        public ReservationListWithAffiliates createFromParcel(Parcel in) {
            return new ReservationListWithAffiliates(in);
        }

        @Override
        public ReservationListWithAffiliates[] newArray(int size) {
            return new ReservationListWithAffiliates[size];
        }
    };

}
