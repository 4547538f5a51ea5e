/*
 * Pairs a string key with an int quantity; the JSON adapter in FormFieldDefaultValues fills it
 * through the no-argument constructor and setters, and a Parcel carries the key, then the
 * quantity.
 */
package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class KeyedValue implements Parcelable {

    @SerializedName("key")
    private String key;
    @SerializedName("quantity")
    private int quantity;

    public KeyedValue(Parcel in) {
        this.key = in.readString();
        // Must read in the same order writeToParcel writes: key, then quantity.
        this.quantity = in.readInt();
    }

    public KeyedValue(String key, int quantity) {
        this.key = key;
        this.quantity = quantity;
    }

    /**
     * Leaves key null and quantity 0 until the setters fill them.
     */
    KeyedValue() {
        // Allows easy creation of the object from plain Json.
    }

    public static final Creator<KeyedValue> CREATOR
            = new Creator<KeyedValue>() {
        @Override
        public KeyedValue createFromParcel(Parcel in) {
            return new KeyedValue(in);
        }

        @Override
        public KeyedValue[] newArray(int size) {
            return new KeyedValue[size];
        }
    };

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeInt(quantity);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof KeyedValue)) {
            return false;
        }
        KeyedValue that = (KeyedValue) o;
        // Equal only when both quantity and key match: (a,2) equals (a,2) but not (a,3).
        return that.quantity == this.quantity
                && that.key.equals(this.key);
    }

    @Override
    public int hashCode() {
        // Mixes the same two fields equals compares, so equal entries hash alike; ("a",2) gives 97
        // * 31 + 2 = 3009.
        return key.hashCode() * 31 + quantity;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
