/*
 * Holds a single SelfData read from JSON under "self" and moves it through a Parcel as one nested
 * parcelable.
 */
package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LinkData implements Parcelable {

    public LinkData() {
    }

    LinkData(Parcel in) {
        // Finds SelfData with this class's loader; a null self written by writeParcelable reads
        // back as null.
        this.self = (SelfData) in.readParcelable(this.getClass().getClassLoader());
    }

    public SelfData getSelf() {
        return this.self;
    }

    public void setSelf(SelfData self) {
        this.self = self;
    }

    // OBJECT DATA MEMBERS
    @SerializedName("self")
    private SelfData self;

    @Override
    public String toString() {
        // Prints "null" in quotes when self is unset, otherwise the SelfData's own text.
        String tmpSelf = (self != null) ? self.toString() : "null";
        return "LinkData: {\n  self=\"" + tmpSelf + "\"\n}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(this.self, flags);
    }

    public static final Parcelable.Creator<LinkData> CREATOR
            = new Parcelable.Creator<LinkData>() {
        @Override
        public LinkData createFromParcel(Parcel in) {
            return new LinkData(in);
        }

        @Override
        public LinkData[] newArray(int size) {
            return new LinkData[size];
        }
    };
}
