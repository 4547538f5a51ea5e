/*
 * Wraps a single invitation record in a response, placed after the inherited response fields, and
 * carries it across an Android Parcel.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class InvitationDetails extends MetaResponse implements Parcelable
{
    /**
     * The details for invitation
     */
    @SerializedName("data")
    private InvitationData data;

    public InvitationDetails() {}

    public InvitationData getData() {
        return data;
    }

    public void setData(final InvitationData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "InvitationDetails: {\n" +
                "  data=\"" + ((data != null) ? data.toString() : "null") + "\",\n" +
                "  @parent = " + super.toString() + '\n' +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first because the Parcel constructor begins with super(in); the record
        // follows as a nested Parcelable, or as a null marker if absent.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.data, flags);
    }

    InvitationDetails(Parcel in) {
        super(in);
        // Uses this class's loader to find the record's class; a null marker reads back as null
        // data.
        this.data = in.readParcelable(getClass().getClassLoader());
    }

    public static final Parcelable.Creator<InvitationDetails> CREATOR
            = new Parcelable.Creator<InvitationDetails>() {
        public InvitationDetails createFromParcel(Parcel in) {
            return new InvitationDetails(in);
        }

        public InvitationDetails[] newArray(int size) {
            return new InvitationDetails[size];
        }
    };
}
