package com.allatro.api.v1.dks;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The {@link DormakabaEndpoint} class represents information about a Dormakaba Savant WiFi
 * endpoint.
 */

public class DormakabaEndpoint implements Parcelable {

    /**
     * Filled from the "dormakaba_token" key returned by registerDormakabaEndpoint.
     */
    @SerializedName("dormakaba_token")
    private String dormakabaToken;

    public DormakabaEndpoint() {
    };

    /**
     * Construct a {@link DormakabaEndpoint} object from a {@link Parcel}.
     * @param parcel A {@link Parcel} to construct a {@link DormakabaEndpoint} object from
     */

    DormakabaEndpoint(Parcel parcel) {
        // Reads the one string written by writeToParcel; a null token comes back as null.
        dormakabaToken = parcel.readString();
    }

    /**
     * Get the produced Dormakaba token used to get a Savant pin for
     * the Dormakaba Savant WiFi endpoint.
     * @return Dormakaba token
     */

    public String getDormakabaToken() {
        return dormakabaToken;
    }

    /**
     * Set the produced Dormakaba token used to get a Savant pin for
     * the Dormakaba Savant WiFi endpoint.
     * @param dormakabaToken Dormakaba token
     */

    public void setDormakabaToken(String dormakabaToken) {
        this.dormakabaToken = dormakabaToken;
    }

    @Override
    public String toString() {
        StringBuilder ret = new StringBuilder();
        // The token appears as is in this text, so logging the object exposes it.
        ret.append("DormakabaEndpoint: {\n  dormakabaToken=\"");
        ret.append(dormakabaToken);
        ret.append("\"\n}");
        return  ret.toString();
    }

    /**
     * Generates binary data from a {@link DormakabaEndpoint}.
     * @param dest A {@link Parcel} to write the binary data to
     * @param flags Additional flags about parceled objects
     */

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This single write must stay paired with the single read in the Parcel constructor.
        dest.writeString(dormakabaToken);
    }

    /**
     * Return information about the binary data represented by a {@link DormakabaEndpoint}.
     * @return Information about this binary data
     */

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this creator by its field name when unparceling, so the name and modifiers
     * must not change.
     */
    public static final Creator<DormakabaEndpoint> CREATOR = new Creator<DormakabaEndpoint>() {
        @Override
        public DormakabaEndpoint createFromParcel(Parcel in) {
            return new DormakabaEndpoint(in);
        }

        @Override
        public DormakabaEndpoint[] newArray(int size) {
            return new DormakabaEndpoint[size];
        }
    };
}
