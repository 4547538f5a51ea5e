/*
 * An empty meta object that parcels to nothing; a subclass adds its own fields and writes them
 * after the empty super call.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * JSON:API meta object; its members are defined by the subclasses that carry them.
 */
public class Meta implements Parcelable {
    public Meta() {
    }

    /**
     * Reads nothing, so a subclass's super(in) leaves the Parcel position where it was.
     */
    protected Meta(Parcel in) {
    }

    @Override
    public String toString() {
        return "Meta: {\n" +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<Meta> CREATOR = new Creator<Meta>() {
        @Override
        public Meta createFromParcel(Parcel in) {
            return new Meta(in);
        }

        @Override
        public Meta[] newArray(int size) {
            return new Meta[size];
        }
    };
}
