/*
 * Carries a phone number, a verification channel and a locale, which Gson maps as phone, channel
 * and locale, and parcels them for passing between Android components. Enum fields cross the
 * Parcel as int ordinals, with -1 standing for null. For that to work, writeToParcel and the
 * Parcel constructor must agree on the field order and on the enum declarations.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PhoneImportValidationRequest implements Parcelable {

    @SerializedName("phone")
    private String phone;

    @SerializedName("channel")
    private TwilioVerificationChannel channel;

    @SerializedName("locale")
    private TwilioVerificationLocale locale;

    public PhoneImportValidationRequest() { }

    PhoneImportValidationRequest(Parcel in) {
        phone = in.readString();

        // Maps the stored int back to a constant by its position in values(); -1 restores null, so
        // a channel written as null comes back null and not as the first constant.
        int tmpChannel = in.readInt();
        channel = tmpChannel == -1 ? null : TwilioVerificationChannel.values()[tmpChannel];

        int tmpLocale = in.readInt();
        locale = tmpLocale == -1 ? null : TwilioVerificationLocale.values()[tmpLocale];
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public TwilioVerificationChannel getChannel() {
        return channel;
    }

    public void setChannel(TwilioVerificationChannel channel) {
        this.channel = channel;
    }

    public TwilioVerificationLocale getLocale() {
        return locale;
    }

    public void setLocale(TwilioVerificationLocale locale) {
        this.locale = locale;
    }

    @Override
    public String toString() {
        return "PhoneImportValidationRequest: {\n" +
                "  phone=\"" + phone + "\",\n" +
                "  channel=\"" + channel + "\",\n" +
                "  locale=\"" + locale + "\"\n" +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phone);
        // Ordinals follow declaration order, so the reader must use the same enum definition;
        // reordering the constants would turn a stored index into a different constant.
        dest.writeInt(channel == null ? -1 : channel.ordinal());
        dest.writeInt(locale == null ? -1 : locale.ordinal());
    }

    public static final Creator<PhoneImportValidationRequest> CREATOR = new Creator<PhoneImportValidationRequest>() {
        @Override
        public PhoneImportValidationRequest createFromParcel(Parcel in) {
            return new PhoneImportValidationRequest(in);
        }

        @Override
        public PhoneImportValidationRequest[] newArray(int size) {
            return new PhoneImportValidationRequest[size];
        }
    };

}
