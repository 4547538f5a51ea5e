/*
 * Forms the outer object of a key update request, with its one KeyUpdateData payload under the
 * data JSON key, and makes it Parcelable so it can be passed between Android components.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class KeyUpdateRequest implements Parcelable {

    @SerializedName("data")
    private KeyUpdateData data;

    public KeyUpdateRequest() {
    }

    KeyUpdateRequest(Parcel in) {
        // Pairs with writeToParcel, which writes the data object together with its class name so
        // it can be rebuilt here. A null data value comes back as null.
        data = in.readParcelable(getClass().getClassLoader());
    }

    public KeyUpdateData getData() {
        return data;
    }

    public void setData(KeyUpdateData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "KeyUpdateRequest: {\n" +
                "  data=\"" + (data != null ? data.toString() : "null") + "\"\n" +
                "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(data, flags);
    }

    public static final Creator<KeyUpdateRequest> CREATOR = new Creator<KeyUpdateRequest>() {
        @Override
        public KeyUpdateRequest createFromParcel(Parcel in) {
            return new KeyUpdateRequest(in);
        }

        @Override
        public KeyUpdateRequest[] newArray(int size) {
            return new KeyUpdateRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
