/*
 * Holds the two string attributes of a loyalty import request, the loyalty number and the last
 * name, under the JSON keys Gson maps through @SerializedName. Both strings are parceled directly
 * with writeString and read back with readString in the same order. Swapping either pair of lines
 * would put each value into the other field.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LoyaltyImportReservationRequestAttrs implements Parcelable {
    @SerializedName("loyalty_number")
    private String loyaltyNumber;

    @SerializedName("last_name")
    private String lastName;

    public String getLoyaltyNumber() {
        return loyaltyNumber;
    }

    public void setLoyaltyNumber(String loyaltyNumber) {
        this.loyaltyNumber = loyaltyNumber;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public String toString() {
        String file = "";
        file += "LoyaltyImportReservationRequestAttrs: {\n";
        // Fields are concatenated without a null check; a null value prints as null inside the
        // quotes, which looks the same as the string "null".
        file += "  loyaltyNumber=\"" + loyaltyNumber + "\",\n";
        file += "  lastName=\"" + lastName + "\"\n";
        file += "}";
        return file;
    }

    public LoyaltyImportReservationRequestAttrs() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeString accepts null and readString returns it as null, so unset fields survive the
        // round trip.
        out.writeString(loyaltyNumber);
        out.writeString(lastName);
    }

    LoyaltyImportReservationRequestAttrs(Parcel in) {
        loyaltyNumber = in.readString();
        lastName = in.readString();
    }

    public static final Parcelable.Creator<LoyaltyImportReservationRequestAttrs> CREATOR = new Parcelable.Creator<LoyaltyImportReservationRequestAttrs>() {
        public LoyaltyImportReservationRequestAttrs createFromParcel(Parcel in) {
            return new LoyaltyImportReservationRequestAttrs(in);
        }

        @Override
        public LoyaltyImportReservationRequestAttrs[] newArray(int size) {
            return new LoyaltyImportReservationRequestAttrs[size];
        }
    };
}
