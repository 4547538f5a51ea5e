/*
 * Extends the single location type response with an "included" array of affiliates read from JSON.
 * Its parcel layout is the full LocationTypeDetailsResponse layout followed by the affiliate
 * array. It needs its own CREATOR so that unparceling yields this subclass and not the parent.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class LocationTypeWithAffiliateResponse extends LocationTypeDetailsResponse implements Parcelable {
    @SerializedName("included")
    private AffiliateData[] included;

    public AffiliateData[] getIncluded() {
        return included;
    }

    public void setIncluded(AffiliateData[] included) {
        this.included = included;
    }

    @Override
    public String toString() {
        String file = "";
        file += "LocationTypeWithAffiliateResponse: {\n";
        file += "  included=\"" + (included != null ? Arrays.deepToString(included) : "null") + "\",\n";
        file += "  @parent = " + super.toString() + "\n";
        file += "}";
        return file;
    }

    public LocationTypeWithAffiliateResponse() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // A null array is written as a null marker, which readParcelableArray returns as null, so
        // included stays null after the round trip.
        out.writeParcelableArray(included, flags);
    }

    LocationTypeWithAffiliateResponse(Parcel in) {
        super(in);
        // The array comes back typed as Parcelable[], so each element is cast one by one; an
        // element of another class would throw ClassCastException here, and an empty array yields
        // an empty included.
        Parcelable[] parcelables = in.readParcelableArray(getClass().getClassLoader());
        if (parcelables != null) {
            included = new AffiliateData[parcelables.length];
            for (int i = 0; i < parcelables.length; i++) {
                included[i] = (AffiliateData) parcelables[i];
            }
        }
    }

    public static final Parcelable.Creator<LocationTypeWithAffiliateResponse> CREATOR = new Parcelable.Creator<LocationTypeWithAffiliateResponse>() {
        public LocationTypeWithAffiliateResponse createFromParcel(Parcel in) {
            return new LocationTypeWithAffiliateResponse(in);
        }

        @Override
        public LocationTypeWithAffiliateResponse[] newArray(int size) {
            return new LocationTypeWithAffiliateResponse[size];
        }
    };
}
