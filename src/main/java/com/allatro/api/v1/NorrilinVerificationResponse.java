/*
 * Top-level verification response that holds one data object under the JSON key data. It extends
 * no base class, so its Parcel form is only that nested object, written by writeToParcel and read
 * back through CREATOR.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NorrilinVerificationResponse implements Parcelable {

    public NorrilinVerificationResponse() {
    }

    @SerializedName("data")
    private NorrilinVerificationResponseData data;

    public NorrilinVerificationResponseData getData() {
        return this.data;
    }

    public void setData(NorrilinVerificationResponseData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "NorrilinVerificationResponse: {\n" +
                "  data=\"" + (data != null ? data.toString() : "null") + "\"\n" +
                "}";
    }

    // region Parcelable

    NorrilinVerificationResponse(Parcel in) {
        // Reads with this class's loader so the nested data class can be resolved. A null written
        // by writeToParcel comes back as null.
        data = in.readParcelable(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.data, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by name when unparcelling. newArray only allocates an empty array.
     */
    public static final Parcelable.Creator<NorrilinVerificationResponse> CREATOR = new Parcelable.Creator<NorrilinVerificationResponse>() {
        @Override
        public NorrilinVerificationResponse createFromParcel(Parcel source) {
            return new NorrilinVerificationResponse(source);
        }

        @Override
        public NorrilinVerificationResponse[] newArray(int size) {
            return new NorrilinVerificationResponse[size];
        }
    };

    // endregion
}
