/*
 * Carries a list of location types from the JSON "data" array, together with the MetaResponse
 * fields. Like the other response models, it parcels the parent first and its own array last. It
 * reads them back in the same order through the package-private constructor that CREATOR calls.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class LocationTypesListResponse extends MetaResponse implements Parcelable {
    @SerializedName("data")
    private LocationTypeData[] data;

    public LocationTypeData[] getData() {
        return data;
    }

    public void setData(LocationTypeData[] data) {
        this.data = data;
    }

    @Override
    public String toString() {
        String file = "";
        file += "LocationTypesListResponse: {\n";
        // Each element is printed through LocationTypeData.toString, so nested entries appear as
        // multi-line blocks inside the quotes.
        file += "  data=\"" + (data != null ? Arrays.deepToString(data) : "null") + "\",\n";
        file += "  @parent = " + super.toString() + "\n";
        file += "}";
        return file;
    }

    public LocationTypesListResponse() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeParcelableArray(data, flags);
    }

    LocationTypesListResponse(Parcel in) {
        super(in);
        // If data was null on write, readParcelableArray returns null and data stays null;
        // otherwise a new typed array of the same length is filled by casting each element.
        Parcelable[] parcelables = in.readParcelableArray(getClass().getClassLoader());
        if (parcelables != null) {
            data = new LocationTypeData[parcelables.length];
            for (int i = 0; i < parcelables.length; i++) {
                data[i] = (LocationTypeData) parcelables[i];
            }
        }
    }

    public static final Parcelable.Creator<LocationTypesListResponse> CREATOR = new Parcelable.Creator<LocationTypesListResponse>() {
        public LocationTypesListResponse createFromParcel(Parcel in) {
            return new LocationTypesListResponse(in);
        }

        @Override
        public LocationTypesListResponse[] newArray(int size) {
            return new LocationTypesListResponse[size];
        }
    };
}
