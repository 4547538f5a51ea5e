/*
 * Holds a comment author's display name and id as parsed by Gson from full_name and id, and
 * parcels both strings in that order.
 */
package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A JSON representation of a comment's author.
 */
public class CommentAuthor implements Parcelable {
    @SerializedName("full_name")
    private String fullName;
    @SerializedName("id")
    private String id;

    /**
     * For Gson; both fields start null.
     */
    public CommentAuthor() {
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Debug dump; a missing name or id prints as the quoted text null.
     */
    @Override
    public String toString() {
        return "CommentAuthor: {\n" +
                "  fullName=\"" + fullName + "\",\n" +
                "  id=\"" + id + "\"\n" +
                "}";
    }

    //** Parcelable implementation **//
    public static final Parcelable.Creator<CommentAuthor> CREATOR =
            new Parcelable.Creator<CommentAuthor>() {
                // createFromParcel hands off to the Parcel constructor.
                @Override
                public CommentAuthor createFromParcel(Parcel in) {
                    return new CommentAuthor(in);
                }

                @Override
                public CommentAuthor[] newArray(int size) {
                    return new CommentAuthor[size];
                }
            };

    /**
     * Reads the name, then the id, the order writeToParcel uses. Both are strings, so a swap would
     * not fail but would silently exchange the values.
     */
    CommentAuthor(Parcel in) {
        fullName = in.readString();
        id = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null strings round-trip as null.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(fullName);
        out.writeString(id);
    }
}
