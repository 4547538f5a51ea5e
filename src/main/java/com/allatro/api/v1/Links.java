/*
 * Holds the link strings of a JSON:API document or relationship as Gson fills them. They are
 * parcelled as four strings in the order self, related, next, prev.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * JSON:API links of a document or a relation.
 */
public class Links implements Parcelable {
    @SerializedName("self")
    private String self;

    @SerializedName("related")
    private String related;

    /**
     * In JSON:API, next and prev hold the following and previous page URLs of a paged list; either
     * is null at an end or when the list is not paged.
     */
    @SerializedName("next")
    private String next;

    @SerializedName("prev")
    private String prev;

    public Links() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; since all four are strings, reordering one
     * side swaps values silently.
     */
    protected Links(Parcel in) {
        self = in.readString();
        related = in.readString();
        next = in.readString();
        prev = in.readString();
    }

    @Override
    public String toString() {
        return "Links: {\n" +
                "  self=\"" + self + "\",\n" +
                "  related=\"" + related + "\",\n" +
                "  next=\"" + next + "\",\n" +
                "  prev=\"" + prev + "\",\n" +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(self);
        dest.writeString(related);
        dest.writeString(next);
        dest.writeString(prev);
    }

    public static final Creator<Links> CREATOR = new Creator<Links>() {
        @Override
        public Links createFromParcel(Parcel in) {
            return new Links(in);
        }

        @Override
        public Links[] newArray(int size) {
            return new Links[size];
        }
    };
}
