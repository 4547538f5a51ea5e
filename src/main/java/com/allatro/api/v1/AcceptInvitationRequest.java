/*
 * Wraps the body of an accept-invitation request in a single nested object under the JSON key
 * data. That object carries the type and the invite code. Its Parcel form is only that nested
 * object, written by writeToParcel and read back through CREATOR.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AcceptInvitationRequest implements Parcelable {

    public AcceptInvitationRequest() {
    }

    @SerializedName("data")
    private AcceptInvitationRequestData data;

    public AcceptInvitationRequestData getData() {
        return this.data;
    }

    public void setData(AcceptInvitationRequestData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "AcceptInvitationRequest: {\n" +
                "  data=\"" + (data != null ? data.toString() : "null") + "\"\n" +
                "}";
    }

    // region Parcelable

    AcceptInvitationRequest(Parcel in) {
        // Reads the nested object that writeToParcel wrote with this class's loader. A null data
        // field that was written comes back as null.
        data = in.readParcelable(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.data, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this field by name when unparcelling. newArray only allocates an empty
     * array.
     */
    public static final Parcelable.Creator<AcceptInvitationRequest> CREATOR = new Parcelable.Creator<AcceptInvitationRequest>() {
        @Override
        public AcceptInvitationRequest createFromParcel(Parcel source) {
            return new AcceptInvitationRequest(source);
        }

        @Override
        public AcceptInvitationRequest[] newArray(int size) {
            return new AcceptInvitationRequest[size];
        }
    };

    // endregion
}
