/*
 * Forms the data element of a key update request by adding an attributes object to what Entity
 * holds. Both Parcel methods handle the Entity part first, through super, and then the attributes.
 * A parcel stays readable only while the two methods keep that order.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class KeyUpdateData extends Entity implements Parcelable {

    @SerializedName("attributes")
    private KeyUpdate attributes;

    public KeyUpdateData() {
    }

    KeyUpdateData(Parcel in) {
        super(in);
        attributes = in.readParcelable(getClass().getClassLoader());
    }

    public KeyUpdate getAttributes() {
        return attributes;
    }

    public void setAttributes(KeyUpdate attributes) {
        this.attributes = attributes;
    }

    @Override
    public String toString() {
        // Nests the parent's text under @parent, so the Entity fields appear after the attributes
        // in the output.
        return "KeyUpdateData: {\n" +
                "  attributes=\"" + (attributes != null ? attributes.toString() : "null") + "\",\n" +
                "  @parent = " + super.toString() + "\n" +
                "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(attributes, flags);
    }

    public static final Creator<KeyUpdateData> CREATOR = new Creator<KeyUpdateData>() {
        @Override
        public KeyUpdateData createFromParcel(Parcel in) {
            return new KeyUpdateData(in);
        }

        @Override
        public KeyUpdateData[] newArray(int size) {
            return new KeyUpdateData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
