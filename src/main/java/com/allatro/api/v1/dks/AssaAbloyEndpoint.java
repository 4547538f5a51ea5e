package com.allatro.api.v1.dks;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The {@link AssaAbloyEndpoint} class represents information about an ASSA ABLOY DKS WiFi
 * endpoint.
 */

public class AssaAbloyEndpoint implements Parcelable {

    /**
     * Filled from the "assa_abloy_invitation_code" key in the registration response returned by
     * DigitalKeyService.
     */
    @SerializedName("assa_abloy_invitation_code")
    private String assaAbloyInvitationCode;

    public AssaAbloyEndpoint() {
    };

    /**
     * Construct a {@link AssaAbloyEndpoint} object from a {@link Parcel}.
     * @param parcel A {@link Parcel} to construct a {@link AssaAbloyEndpoint} object from
     */

    AssaAbloyEndpoint(Parcel parcel) {
        // The single string is read back in the same slot writeToParcel writes it, and a null
        // string stays null.
        assaAbloyInvitationCode = parcel.readString();
    }

    /**
     * Get the produced ASSA ABLOY invitation code used to create a
     * UID for the ASSA ABLOY DKS WiFi endpoint.
     * @return ASSA ABLOY invitation code
     */

    public String getAssaAbloyInvitationCode() {
        return assaAbloyInvitationCode;
    }

    /**
     * Set the produced ASSA ABLOY invitation code used to create a
     * UID for the ASSA ABLOY DKS WiFi endpoint.
     * @param assaAbloyInvitationCode ASSA ABLOY invitation code
     */

    public void setAssaAbloyInvitationCode(String assaAbloyInvitationCode) {
        this.assaAbloyInvitationCode = assaAbloyInvitationCode;
    }

    @Override
    public String toString() {
        StringBuilder ret = new StringBuilder();
        // The invitation code appears as is in this text, so logging the object exposes it.
        ret.append("AssaAbloyEndpoint: {\n  assaAbloyInvitationCode=\"");
        ret.append(assaAbloyInvitationCode);
        ret.append("\"\n}");
        return  ret.toString();
    }

    /**
     * Generates binary data from a {@link AssaAbloyEndpoint}.
     * @param dest A {@link Parcel} to write the binary data to
     * @param flags Additional flags about parceled objects
     */

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing only this one field keeps the parcel layout trivially paired with the Parcel
        // constructor; any field added must be written and read in the same order.
        dest.writeString(assaAbloyInvitationCode);
    }

    /**
     * Return information about the binary data represented by a {@link AssaAbloyEndpoint}.
     * @return Information about this binary data
     */

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android locates this creator by name through reflection when rebuilding the object from a
     * parcel.
     */
    public static final Creator<AssaAbloyEndpoint> CREATOR = new Creator<AssaAbloyEndpoint>() {
        @Override
        public AssaAbloyEndpoint createFromParcel(Parcel in) {
            return new AssaAbloyEndpoint(in);
        }

        @Override
        public AssaAbloyEndpoint[] newArray(int size) {
            return new AssaAbloyEndpoint[size];
        }
    };
}
