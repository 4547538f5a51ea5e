/*
 * Wraps the single data object of a key response, so Gson can map the top-level data key and
 * Android can pass the whole response in a Parcel.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class KeyResponse implements Parcelable {

    @SerializedName("data")
    private KeyData data;

    public KeyResponse() {
    }

    KeyResponse(Parcel in) {
        // Uses this class's loader so that the nested object's class can be found when it is
        // rebuilt. A null written by writeToParcel reads back as null.
        data = in.readParcelable(getClass().getClassLoader());
    }

    public KeyData getData() {
        return data;
    }

    public void setData(KeyData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "KeyResponse: {\n" +
                "  data=\"" + (data != null ? data.toString() : "null") + "\"\n" +
                "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(data, flags);
    }

    public static final Creator<KeyResponse> CREATOR = new Creator<KeyResponse>() {
        @Override
        public KeyResponse createFromParcel(Parcel in) {
            return new KeyResponse(in);
        }

        @Override
        public KeyResponse[] newArray(int size) {
            return new KeyResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
