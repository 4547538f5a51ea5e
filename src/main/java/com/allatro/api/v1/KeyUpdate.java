/*
 * Holds the one attribute a key update carries, the external id. Gson maps it to the external_id
 * JSON key, and it moves through a Parcel as a plain string.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class KeyUpdate implements Parcelable {

    @SerializedName("external_id")
    private String externalId;

    public KeyUpdate() {
    }

    KeyUpdate(Parcel in) {
        // Must stay in step with writeToParcel. readString returns null when a null string was
        // written.
        externalId = in.readString();
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    @Override
    public String toString() {
        // A null id prints as the word null inside the quotes.
        return "KeyUpdate: {\n" +
                "  externalId=\"" + externalId + "\"\n" +
                "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(externalId);
    }

    public static final Creator<KeyUpdate> CREATOR = new Creator<KeyUpdate>() {
        @Override
        public KeyUpdate createFromParcel(Parcel in) {
            return new KeyUpdate(in);
        }

        @Override
        public KeyUpdate[] newArray(int size) {
            return new KeyUpdate[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
