/*
 * Wraps a location type's attributes in an Entity, so Gson can fill them from the JSON
 * "attributes" key and Android can pass the object through a Parcel. writeToParcel and the Parcel
 * constructor mirror each other: the superclass handles the Entity fields first, then the
 * attributes follow. CREATOR rebuilds the object by calling that constructor.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LocationTypeData extends Entity implements Parcelable {
    @SerializedName("attributes")
    private LocationType attributes;

    public LocationType getAttributes() {
        return attributes;
    }

    public void setAttributes(LocationType attributes) {
        this.attributes = attributes;
    }

    @Override
    public String toString() {
        String file = "";
        file += "LocationTypeData: {\n";
        // A null attributes value is printed as the text null instead of being dereferenced.
        file += "  attributes=\"" + (attributes != null ? attributes.toString() : "null") + "\",\n";
        file += "  @parent = " + super.toString() + "\n";
        file += "}";
        return file;
    }

    public LocationTypeData() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeParcelable(attributes, flags);
    }

    LocationTypeData(Parcel in) {
        super(in);
        // Reads the entry written second in writeToParcel; a null written there comes back as
        // null.
        attributes = (LocationType) in.readParcelable(getClass().getClassLoader());
    }

    public static final Parcelable.Creator<LocationTypeData> CREATOR = new Parcelable.Creator<LocationTypeData>() {
        public LocationTypeData createFromParcel(Parcel in) {
            return new LocationTypeData(in);
        }

        @Override
        public LocationTypeData[] newArray(int size) {
            return new LocationTypeData[size];
        }
    };
}
