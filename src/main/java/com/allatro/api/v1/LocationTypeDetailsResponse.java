/*
 * Holds the single location type returned under the JSON "data" key, on top of the links, meta and
 * inherited fields kept by MetaResponse. Parceling writes the parent's fields first and this
 * object's data last, and the Parcel constructor reads them in the same order. A field added to
 * either class must go at the matching point in both methods.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LocationTypeDetailsResponse extends MetaResponse implements Parcelable {
    @SerializedName("data")
    private LocationTypeData data;

    public LocationTypeData getData() {
        return data;
    }

    public void setData(LocationTypeData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        String file = "";
        file += "LocationTypeDetailsResponse: {\n";
        file += "  data=\"" + (data != null ? data.toString() : "null") + "\",\n";
        file += "  @parent = " + super.toString() + "\n";
        file += "}";
        return file;
    }

    public LocationTypeDetailsResponse() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeParcelable(data, flags);
    }

    /**
     * Package-private so the CREATOR and subclasses in this package, such as
     * LocationTypeWithAffiliateResponse, can chain to it.
     */
    LocationTypeDetailsResponse(Parcel in) {
        super(in);
        data = (LocationTypeData) in.readParcelable(getClass().getClassLoader());
    }

    public static final Parcelable.Creator<LocationTypeDetailsResponse> CREATOR = new Parcelable.Creator<LocationTypeDetailsResponse>() {
        public LocationTypeDetailsResponse createFromParcel(Parcel in) {
            return new LocationTypeDetailsResponse(in);
        }

        @Override
        public LocationTypeDetailsResponse[] newArray(int size) {
            return new LocationTypeDetailsResponse[size];
        }
    };
}
