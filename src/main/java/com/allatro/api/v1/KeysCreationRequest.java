/*
 * Forms the outer object of a key creation request, with a KeysCreationData under the data JSON
 * key, and makes it Parcelable so it can be passed between Android components.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class KeysCreationRequest implements Parcelable {

    @SerializedName("data")
    private KeysCreationData data;

    public KeysCreationRequest() {
    }

    KeysCreationRequest(Parcel in) {
        data = in.readParcelable(getClass().getClassLoader());
    }

    public KeysCreationData getData() {
        return data;
    }

    public void setData(KeysCreationData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "KeysCreationRequest: {\n" +
                "  data=\"" + (data != null ? data.toString() : "null") + "\"\n" +
                "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the data object along with its class name, which readParcelable in the
        // constructor needs in order to rebuild it with this class's loader. A null data value is
        // written as null and read back as null.
        dest.writeParcelable(data, flags);
    }

    public static final Creator<KeysCreationRequest> CREATOR = new Creator<KeysCreationRequest>() {
        @Override
        public KeysCreationRequest createFromParcel(Parcel in) {
            return new KeysCreationRequest(in);
        }

        @Override
        public KeysCreationRequest[] newArray(int size) {
            return new KeysCreationRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
