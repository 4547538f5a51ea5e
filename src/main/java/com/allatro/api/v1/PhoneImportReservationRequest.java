/*
 * Holds a phone, a code and a last name, which Gson maps to and from the JSON keys phone, code and
 * last_name, and parcels the same three strings for passing between Android components. The Parcel
 * constructor and writeToParcel must handle the fields in one shared order. CREATOR is the entry
 * point Android uses to rebuild an instance from a Parcel.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PhoneImportReservationRequest implements Parcelable {

    @SerializedName("phone")
    private String phone;

    @SerializedName("code")
    private String code;

    @SerializedName("last_name")
    private String lastName;

    public PhoneImportReservationRequest() { }

    /**
     * Reads phone, code and lastName in the order writeToParcel wrote them; swapping two reads
     * would put one string into the other's field, and a null string comes back as null.
     */
    PhoneImportReservationRequest(Parcel in) {
        phone = in.readString();
        code = in.readString();
        lastName = in.readString();
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public String toString() {
        // String concatenation turns a null field into the text null inside the quotes.
        return "PhoneImportReservationRequest: {\n" +
                "  phone=\"" + phone + "\",\n" +
                "  code=\"" + code + "\",\n" +
                "  lastName=\"" + lastName + "\"\n" +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phone);
        dest.writeString(code);
        dest.writeString(lastName);
    }

    public static final Creator<PhoneImportReservationRequest> CREATOR = new Creator<PhoneImportReservationRequest>() {
        @Override
        public PhoneImportReservationRequest createFromParcel(Parcel in) {
            return new PhoneImportReservationRequest(in);
        }

        @Override
        public PhoneImportReservationRequest[] newArray(int size) {
            return new PhoneImportReservationRequest[size];
        }
    };

}
