/*
 * Holds an affiliate's attributes as Gson fills them from the JSON keys named on each field, and
 * carries them across processes as a Parcelable. The Parcel layout is nine strings in declaration
 * order, followed by the nested configuration. The Parcel constructor must read exactly what
 * writeToParcel writes, in the same order, because a mismatch shifts or swaps values without any
 * error.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Attributes of an affiliate (a hotel): name, contact, address, time zone and its configuration.
 */
public class Affiliate implements Parcelable {
    @SerializedName("name")
    private String name;

    @SerializedName("phone")
    private String phone;

    @SerializedName("postal_code")
    private String postalCode;

    @SerializedName("province")
    private String province;

    @SerializedName("city")
    private String city;

    @SerializedName("address1")
    private String address1;

    @SerializedName("address2")
    private String address2;

    @SerializedName("country")
    private String country;

    @SerializedName("timezone")
    private String timezone;

    @SerializedName("config")
    private AffiliateConfiguration config;

    /**
     * Gson uses a no-arg constructor when one exists, so fields start null and only keys present
     * in the JSON get set.
     */
    public Affiliate() {
    }

    protected Affiliate(Parcel in) {
        name = in.readString();
        phone = in.readString();
        postalCode = in.readString();
        province = in.readString();
        city = in.readString();
        address1 = in.readString();
        address2 = in.readString();
        country = in.readString();
        timezone = in.readString();
        // readParcelable reads the class name that writeParcelable stored and finds that class's
        // CREATOR with this loader; a null config comes back as null.
        config = in.readParcelable(getClass().getClassLoader());
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getCountry() {
        return country;
    }

    public String getTimezone() {
        return timezone;
    }

    /**
     * Returns the nested configuration, or null when the JSON had no config key.
     */
    public AffiliateConfiguration getConfig() {
        return config;
    }

    @Override
    public String toString() {
        // Multi-line dump of every field; config prints through its own toString, and null fields
        // print as null.
        return "Affiliate: {\n" +
                "  name=\"" + name + "\",\n" +
                "  phone=\"" + phone + "\",\n" +
                "  postalCode=\"" + postalCode + "\",\n" +
                "  province=\"" + province + "\",\n" +
                "  city=\"" + city + "\",\n" +
                "  address1=\"" + address1 + "\",\n" +
                "  address2=\"" + address2 + "\",\n" +
                "  country=\"" + country + "\",\n" +
                "  timezone=\"" + timezone + "\",\n" +
                "  config=\"" + config + "\",\n" +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(postalCode);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(address1);
        dest.writeString(address2);
        dest.writeString(country);
        dest.writeString(timezone);
        // Must stay last here and in the Parcel constructor; the flags are passed through to the
        // nested write.
        dest.writeParcelable(config, flags);
    }

    /**
     * Android rebuilds instances through this static field; newArray only sizes an empty array.
     */
    public static final Creator<Affiliate> CREATOR = new Creator<Affiliate>() {
        @Override
        public Affiliate createFromParcel(Parcel in) {
            return new Affiliate(in);
        }

        @Override
        public Affiliate[] newArray(int size) {
            return new Affiliate[size];
        }
    };
}
