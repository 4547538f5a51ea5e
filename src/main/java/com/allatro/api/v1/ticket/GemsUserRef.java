/*
 * Holds a user's id and full name, read from JSON under "id" and "full_name" and passed through a
 * Parcel as two strings, id first.
 */
package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * GEMS Work Order Service data instances.
 */
public class GemsUserRef implements Parcelable {

    public GemsUserRef() {
    }

    /**
     * Reads in the order writeToParcel writes; swapping either side would swap the two fields.
     */
    GemsUserRef(Parcel in) {
        this.id = in.readString();
        this.fullName = in.readString();
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFullName() {
        return this.fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    @Override
    public String toString() {
        // Values are quoted as is, so a null field prints as "null" in quotes.
        return "GemsUserRef: {\n  id=\"" + id + "\",\n  fullName=\"" + fullName + "\"\n}";
    }

    // OBJECT DATA MEMBERS
    @SerializedName("id")
    private String id;

    @SerializedName("full_name")
    private String fullName;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.id);
        out.writeString(this.fullName);
    }

    /**
     * Rebuilds each instance through the package-private Parcel constructor.
     */
    public static final Parcelable.Creator<GemsUserRef> CREATOR
            = new Parcelable.Creator<GemsUserRef>() {
        @Override
        public GemsUserRef createFromParcel(Parcel in) {
            return new GemsUserRef(in);
        }

        @Override
        public GemsUserRef[] newArray(int size) {
            return new GemsUserRef[size];
        }
    };
}
