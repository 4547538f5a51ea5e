/*
 * Ticket API error body. Gson fills code and message from the JSON fields of those names, and
 * Parcelable lets an Error travel in a Bundle or Intent. In a parcel it is the two strings, code
 * first.
 */
package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Error of a ticket API response.
 */
public class Error implements Parcelable {
    @SerializedName("code")
    private String code;

    @SerializedName("message")
    private String message;

    public Error() {
    }

    /**
     * Reads in the order writeToParcel writes, code then message; if the two orders differ, each
     * value lands in the other's field.
     */
    protected Error(Parcel in) {
        code = in.readString();
        message = in.readString();
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // Both values are quoted as they stand, so a null one prints as "null" inside the quotes.
        return "Error: {\n" +
                "  code=\"" + code + "\",\n" +
                "  message=\"" + message + "\",\n" +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(message);
    }

    /**
     * Android's parcel code finds this static field by name to rebuild single errors and arrays of
     * them.
     */
    public static final Creator<Error> CREATOR = new Creator<Error>() {
        @Override
        public Error createFromParcel(Parcel in) {
            return new Error(in);
        }

        @Override
        public Error[] newArray(int size) {
            return new Error[size];
        }
    };
}
