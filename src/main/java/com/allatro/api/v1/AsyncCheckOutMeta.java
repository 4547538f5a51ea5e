/*
 * Holds one optional string sent under the JSON key "email_folio", and parcels it as a single
 * string, so the writer and the Parcel constructor only need to agree on that one slot.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AsyncCheckOutMeta implements Parcelable {
    @SerializedName("email_folio")
    private String emailFolio;

    public AsyncCheckOutMeta() {
    }

    public String getEmailFolio() {
        return this.emailFolio;
    }

    public void setEmailFolio(String emailFolio) {
        this.emailFolio = emailFolio;
    }

    @Override
    public String toString() {
        return "AsyncCheckOutMeta: {\n" +
            "  emailFolio=\"" + this.emailFolio + "\"\n" +
            "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns it as null, so an unset value
        // round-trips unchanged.
        dest.writeString(this.emailFolio);
    }

    AsyncCheckOutMeta(Parcel in) {
        this.emailFolio = in.readString();
    }

    /**
     * Android looks up this public static CREATOR field to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<AsyncCheckOutMeta> CREATOR = new Parcelable.Creator<AsyncCheckOutMeta>() {
        @Override
        public AsyncCheckOutMeta createFromParcel(Parcel parcel) {
            return new AsyncCheckOutMeta(parcel);
        }

        @Override
        public AsyncCheckOutMeta[] newArray(int size) {
            return new AsyncCheckOutMeta[size];
        }
    };
}
