/*
 * Describes one attachment as three strings, type, content and name, which Gson maps by the same
 * lowercase keys. CheckInRequest holds two of these, so its parceled form contains this
 * three-string layout twice.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CheckInAttachment implements Parcelable {
    @SerializedName("type")
    private String type;
    @SerializedName("content")
    private String content;
    @SerializedName("name")
    private String name;

    public CheckInAttachment() {
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Each field is quoted in the output, and a null field appears as the word null.
        return "CheckInAttachment: {\n" +
            "  type=\"" + this.type + "\",\n" +
            "  content=\"" + this.content + "\",\n" +
            "  name=\"" + this.name + "\"\n" +
            "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The strings are written in type, content, name order and the constructor reads them back
        // in that order; since a Parcel stores no labels, reordering only one side would swap
        // values between fields without any error.
        dest.writeString(this.type);
        dest.writeString(this.content);
        dest.writeString(this.name);
    }

    CheckInAttachment(Parcel in) {
        this.type = in.readString();
        this.content = in.readString();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<CheckInAttachment> CREATOR = new Parcelable.Creator<CheckInAttachment>() {
        @Override
        public CheckInAttachment createFromParcel(Parcel parcel) {
            return new CheckInAttachment(parcel);
        }

        @Override
        public CheckInAttachment[] newArray(int size) {
            return new CheckInAttachment[size];
        }
    };
}
