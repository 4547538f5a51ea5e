/*
 * Extends the check-in body with seven string fields for a card, namely token, credit type, expiry
 * month, four-digit year, first six digits, last four digits and source, each mapped by Gson to
 * the key above it. When parceled, the two inherited attachments come first through the parent,
 * then these seven strings in declaration order, and the Parcel constructor reads them back in
 * that same sequence. It declares its own CREATOR, so unparceling a parcel written from this class
 * yields this subtype rather than a plain CheckInRequest.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CheckInWithCCRequest extends CheckInRequest implements Parcelable {
    @SerializedName("cc_token")
    private String ccToken;
    @SerializedName("credit_type")
    private String creditType;
    @SerializedName("exp_month")
    private String expMonth;
    @SerializedName("exp_year4")
    private String expYear4;
    @SerializedName("last_4_digits")
    private String last4Digits;
    @SerializedName("first_6_digits")
    private String first6Digits;
    @SerializedName("source")
    private String source;

    public CheckInWithCCRequest() {
    }

    public String getCcToken() {
        return this.ccToken;
    }

    public void setCcToken(String ccToken) {
        this.ccToken = ccToken;
    }

    public String getCreditType() {
        return this.creditType;
    }

    public void setCreditType(String creditType) {
        this.creditType = creditType;
    }

    public String getExpMonth() {
        return this.expMonth;
    }

    public void setExpMonth(String expMonth) {
        this.expMonth = expMonth;
    }

    public String getExpYear4() {
        return this.expYear4;
    }

    public void setExpYear4(String expYear4) {
        this.expYear4 = expYear4;
    }

    public String getLast4Digits() {
        return this.last4Digits;
    }

    public void setLast4Digits(String last4Digits) {
        this.last4Digits = last4Digits;
    }

    public String getFirst6Digits() {
        return this.first6Digits;
    }

    public void setFirst6Digits(String first6Digits) {
        this.first6Digits = first6Digits;
    }

    public String getSource() {
        return this.source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public String toString() {
        // The parent's output is appended under "@parent", after the seven strings.
        return "CheckInWithCCRequest: {\n" +
            "  ccToken=\"" + this.ccToken + "\",\n" +
            "  creditType=\"" + this.creditType + "\",\n" +
            "  expMonth=\"" + this.expMonth + "\",\n" +
            "  expYear4=\"" + this.expYear4 + "\",\n" +
            "  last4Digits=\"" + this.last4Digits + "\",\n" +
            "  first6Digits=\"" + this.first6Digits + "\",\n" +
            "  source=\"" + this.source + "\",\n" +
            "  @parent = " + super.toString() + "\n" +
            "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's attachments must be written first because the constructor calls super(in)
        // before reading anything else, which Java also requires as a constructor's first
        // statement.
        super.writeToParcel(dest, flags);
        dest.writeString(this.ccToken);
        dest.writeString(this.creditType);
        dest.writeString(this.expMonth);
        dest.writeString(this.expYear4);
        dest.writeString(this.last4Digits);
        dest.writeString(this.first6Digits);
        dest.writeString(this.source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    CheckInWithCCRequest(Parcel in) {
        super(in);
        // Seven readString calls follow in the exact order of the writes above; a new field must
        // be added at the same position in both places.
        this.ccToken = in.readString();
        this.creditType = in.readString();
        this.expMonth = in.readString();
        this.expYear4 = in.readString();
        this.last4Digits = in.readString();
        this.first6Digits = in.readString();
        this.source = in.readString();
    }

    /**
     * Android looks up CREATOR on the class named in the parcel, so this field, not the parent's,
     * is used for parcels written from this type.
     */
    public static final Parcelable.Creator<CheckInWithCCRequest> CREATOR = new Parcelable.Creator<CheckInWithCCRequest>() {
        @Override
        public CheckInWithCCRequest createFromParcel(Parcel parcel) {
            return new CheckInWithCCRequest(parcel);
        }

        @Override
        public CheckInWithCCRequest[] newArray(int size) {
            return new CheckInWithCCRequest[size];
        }
    };
}
