/*
 * Top-level response to an accepted invitation. It holds the fields inherited from MetaResponse
 * plus one data object under the JSON key data. When parcelled, the parent's part is written first
 * and this class's data after it, and the Parcel constructor reads in the same order.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AcceptInvitationResponse extends MetaResponse implements Parcelable {

    public AcceptInvitationResponse() {
    }

    @SerializedName("data")
    private AcceptInvitationResponseData data;

    public AcceptInvitationResponseData getData() {
        return this.data;
    }

    public void setData(AcceptInvitationResponseData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Appends the parent's toString under the @parent label so that inherited fields appear in
        // the output too.
        return "AcceptInvitationResponse: {\n" +
                "  data=\"" + (data != null ? data.toString() : "null") + "\",\n" +
                "  @parent = " + super.toString() + "\n" +
                "}";
    }

    // region Parcelable

    AcceptInvitationResponse(Parcel in) {
        // super(in) must run first so the parent consumes its own part of the stream before data
        // is read. This mirrors writeToParcel, which also writes the parent first.
        super(in);
        data = in.readParcelable(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.data, flags);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    public static final Parcelable.Creator<AcceptInvitationResponse> CREATOR = new Parcelable.Creator<AcceptInvitationResponse>() {
        @Override
        public AcceptInvitationResponse createFromParcel(Parcel source) {
            return new AcceptInvitationResponse(source);
        }

        @Override
        public AcceptInvitationResponse[] newArray(int size) {
            return new AcceptInvitationResponse[size];
        }
    };

    // endregion
}
