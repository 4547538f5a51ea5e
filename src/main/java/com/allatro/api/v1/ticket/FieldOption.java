/*
 * A key and label pair, filled from the JSON keys "key" and "label" and passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor handle the two strings in
 * the same order.
 */
package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FieldOption implements Parcelable {
    @SerializedName(value = "key")
    private String key;

    @SerializedName(value = "label")
    private String label;


    public String getKey() {
        return this.key;
    };

    public void setKey(String key) {
        this.key = key;
    }

    public String getLabel() {
        return this.label;
    };

    public void setLabel(String label) {
        this.label = label;
    }


    // --- Object ---------------------------------------------------------------------------------

    @Override
    public String toString() {
        return "FieldOption: {\n"
             + "  key=\"" + key + "\",\n"
             + "  label=\"" + label + "\"\n"
             + "}"
             ;
    }


    // --- Parcelable -----------------------------------------------------------------------------

    public static final Parcelable.Creator<FieldOption> CREATOR =
            new Parcelable.Creator<FieldOption>() {
        public FieldOption createFromParcel(Parcel in) {
            return new FieldOption(in);
        }
        public FieldOption[] newArray(int size) {
            return new FieldOption[size];
        }
    };

    public FieldOption() { }

    /**
     * Reads key and then label, the order writeToParcel writes them. Swapping either side alone
     * would put each string in the other field.
     */
    FieldOption(Parcel in) {
        key = in.readString();
        label = in.readString();
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString and readString carry null, so a missing key or label stays null after the
        // round trip.
        dest.writeString(key);
        dest.writeString(label);
    }

}
