/*
 * Maps one entry of ticket details, made of a key, a label and a value, from JSON with Gson. It
 * parcels the entry as two strings followed by the value written with writeValue. The Parcel
 * constructor reads in the same order: key, label, then value.
 */
package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Single key, label and value entry of ticket details.
 */
public class TicketDetailsPart implements Parcelable {

    @SerializedName("key")
    private String key;

    @SerializedName("label")
    private String label;

    /**
     * Parcelled with writeValue, which stores a type tag along with the data, so this value must
     * be of a type Parcel can write.
     */
    @SerializedName("value")
    private DefaultValue value;

    /**
     * Default constructor.
     */
    public TicketDetailsPart() {

    }

    /**
     * Parcelable constructor.
     * @param in Parcel in.
     */
    TicketDetailsPart(Parcel in) {
        this.key = in.readString();
        this.label = in.readString();
        // The cast assumes the stored value was a DefaultValue or null; readValue uses the class
        // loader to rebuild it.
        this.value = (DefaultValue) in.readValue(getClass().getClassLoader());
    }


    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public DefaultValue getValue() {
        return value;
    }

    public void setValue(DefaultValue value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "TicketDetailsPart: {" + '\n' +
                "  key=\"" + key + "\"," + '\n' +
                "  label=\"" + label + "\"," + '\n' +
                "  value=\"" + value + "\"" + '\n' +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(label);
        // Written last, after both strings, matching the read order.
        dest.writeValue(value);
    }

    public static final Creator<TicketDetailsPart> CREATOR = new Creator<TicketDetailsPart>() {
        @Override
        public TicketDetailsPart createFromParcel(Parcel in) {
            return new TicketDetailsPart(in);
        }

        @Override
        public TicketDetailsPart[] newArray(int size) {
            return new TicketDetailsPart[size];
        }
    };

}
