/*
 * Holds the verification attributes: a status string and a status URL, from the JSON keys status
 * and status_url. Both parcel as plain strings, statusUrl first and then status.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NorrilinVerificationResponseAttributes implements Parcelable {

    public NorrilinVerificationResponseAttributes() {
    }

    /**
     * Stored as a plain string. Nothing here parses it or checks that it is a URL.
     */
    @SerializedName("status_url")
    private String statusUrl;

    public String getStatusUrl() {
        return this.statusUrl;
    }

    public void setStatusUrl(String statusUrl) {
        this.statusUrl = statusUrl;
    }

    @SerializedName("status")
    private String status;

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "NorrilinVerificationResponseAttributes: {\n" +
                "  statusUrl=\"" + statusUrl + "\",\n" +
                "  status=\"" + status + "\"\n" +
                "}";
    }

    // region Parcelable

    NorrilinVerificationResponseAttributes(Parcel in) {
        // Both fields are strings, so a swapped read would not throw. It would silently exchange
        // statusUrl and status, so this order must stay aligned with writeToParcel.
        statusUrl = in.readString();
        status = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.statusUrl);
        dest.writeString(this.status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<NorrilinVerificationResponseAttributes> CREATOR = new Parcelable.Creator<NorrilinVerificationResponseAttributes>() {
        @Override
        public NorrilinVerificationResponseAttributes createFromParcel(Parcel source) {
            return new NorrilinVerificationResponseAttributes(source);
        }

        @Override
        public NorrilinVerificationResponseAttributes[] newArray(int size) {
            return new NorrilinVerificationResponseAttributes[size];
        }
    };

    // endregion
}
