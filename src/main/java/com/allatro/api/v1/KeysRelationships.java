/*
 * Holds the locations relation list of a key resource. Gson maps it from the locations JSON key,
 * and it moves through a Parcel as one nested Parcelable.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class KeysRelationships implements Parcelable {

    @SerializedName("locations")
    private RelationList locations;

    public KeysRelationships() {
    }

    KeysRelationships(Parcel in) {
        // Reads back the list that writeToParcel wrote, using this class's loader. A null list
        // written there reads back as null.
        locations = in.readParcelable(getClass().getClassLoader());
    }

    public RelationList getLocations() {
        return locations;
    }

    public void setLocations(RelationList locations) {
        this.locations = locations;
    }

    @Override
    public String toString() {
        // A missing list prints as null; otherwise the list's own toString text is placed between
        // the quotes.
        return "KeysRelationships: {\n" +
                "  locations=\"" + (locations != null ? locations.toString() : "null") + "\"\n" +
                "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(locations, flags);
    }

    public static final Creator<KeysRelationships> CREATOR = new Creator<KeysRelationships>() {
        @Override
        public KeysRelationships createFromParcel(Parcel in) {
            return new KeysRelationships(in);
        }

        @Override
        public KeysRelationships[] newArray(int size) {
            return new KeysRelationships[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
