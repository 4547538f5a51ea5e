/*
 * Adds an included array of affiliate data to a single reservation response, which Gson reads from
 * the included key. The parent chain is parceled first, from MetaResponse through
 * ReservationDetails, and the included array is written last. The Parcel constructor therefore
 * reads the array only after super(in) has consumed everything before it.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class ReservationDetailsWithAffiliate extends ReservationDetails implements Parcelable {

    @SerializedName("included")
    private AffiliateData[] included;

    public ReservationDetailsWithAffiliate() { }

    ReservationDetailsWithAffiliate(Parcel in) {
        super(in);

        // The returned array is a Parcelable[], so it is copied into a new AffiliateData[] one
        // element at a time; any element of another stored type makes its cast throw
        // ClassCastException, and an array written as null leaves included null.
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
        return "ReservationDetailsWithAffiliate: {\n" +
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

    public static final Creator<ReservationDetailsWithAffiliate> CREATOR = new Creator<ReservationDetailsWithAffiliate>() {
        @Override
        public ReservationDetailsWithAffiliate createFromParcel(Parcel in) {
            return new ReservationDetailsWithAffiliate(in);
        }

        @Override
        public ReservationDetailsWithAffiliate[] newArray(int size) {
            return new ReservationDetailsWithAffiliate[size];
        }
    };

}
