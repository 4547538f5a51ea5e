/*
 * Carries the invite code that the accept request sends, under the JSON key invite_code. Its
 * Parcel form is one string, written by writeToParcel and read back by the Parcel constructor via
 * CREATOR.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AcceptInvitationRequestAttrs implements Parcelable {

    public AcceptInvitationRequestAttrs() {
    }

    @SerializedName("invite_code")
    private String inviteCode;

    public String getInviteCode() {
        return this.inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    @Override
    public String toString() {
        // A null code prints as null inside the quotes.
        return "AcceptInvitationRequestAttrs: {\n" +
                "  inviteCode=\"" + inviteCode + "\"\n" +
                "}";
    }

    // region Parcelable

    AcceptInvitationRequestAttrs(Parcel in) {
        // writeString and readString keep null, so an unset code is still null after a round trip.
        inviteCode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.inviteCode);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    public static final Parcelable.Creator<AcceptInvitationRequestAttrs> CREATOR = new Parcelable.Creator<AcceptInvitationRequestAttrs>() {
        @Override
        public AcceptInvitationRequestAttrs createFromParcel(Parcel source) {
            return new AcceptInvitationRequestAttrs(source);
        }

        @Override
        public AcceptInvitationRequestAttrs[] newArray(int size) {
            return new AcceptInvitationRequestAttrs[size];
        }
    };

    // endregion
}
