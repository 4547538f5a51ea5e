/*
 * Holds the attributes of an accepted invitation: a state string, created and modified Instants,
 * the invitation_cote value, an email and a phone. Gson maps each one from its snake_case JSON
 * key. For parcelling, the four strings go through writeString and the two Instants through
 * writeValue. The Parcel constructor reads all six back in one fixed order.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.threeten.bp.Instant;

public class AcceptInvitationResponseAttrs implements Parcelable {

    public AcceptInvitationResponseAttrs() {
    }

    @SerializedName("state")
    private String state;

    public String getState() {
        return this.state;
    }

    public void setState(String state) {
        this.state = state;
    }

    @SerializedName("created_at")
    private Instant createdAt;

    public Instant getCreatedAt() {
        return this.createdAt;
    }

    public void setCreatedAt(Instant createdAt) {
        this.createdAt = createdAt;
    }

    @SerializedName("modified_at")
    private Instant modifiedAt;

    public Instant getModifiedAt() {
        return this.modifiedAt;
    }

    public void setModifiedAt(Instant modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    /**
     * Gson fills this only from the exact JSON key invitation_cote, so changing the annotation
     * value would leave it null.
     */
    @SerializedName("invitation_cote")
    private String invitationCote;

    public String getInvitationCote() {
        return this.invitationCote;
    }

    public void setInvitationCote(String invitationCote) {
        this.invitationCote = invitationCote;
    }

    @SerializedName("email")
    private String email;

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @SerializedName("phone")
    private String phone;

    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public String toString() {
        // Instants print through their own toString. Any null field prints as null inside the
        // quotes.
        return "AcceptInvitationResponseAttrs: {\n" +
                "  state=\"" + state + "\",\n" +
                "  createdAt=\"" + createdAt + "\",\n" +
                "  modifiedAt=\"" + modifiedAt + "\",\n" +
                "  invitationCote=\"" + invitationCote + "\",\n" +
                "  email=\"" + email + "\",\n" +
                "  phone=\"" + phone + "\"\n" +
                "}";
    }

    // region Parcelable

    AcceptInvitationResponseAttrs(Parcel in) {
        // The six reads follow the exact order of writeToParcel: state, createdAt, modifiedAt,
        // invitationCote, email, phone. Swapping two adjacent string reads would not throw. It
        // would silently move, for example, the email into the phone field.
        state = in.readString();
        // readValue reads the type tag that writeValue wrote and rebuilds the value. The cast
        // expects an Instant or null back, and a null casts without error.
        createdAt = (Instant) in.readValue(getClass().getClassLoader());
        modifiedAt = (Instant) in.readValue(getClass().getClassLoader());
        invitationCote = in.readString();
        email = in.readString();
        phone = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.state);
        // Instant is not a Parcelable, so writeValue is used here. It writes a type tag and then
        // the value, in this case through Java serialization, since the threetenbp Instant is
        // Serializable. A null timestamp writes only a null tag.
        dest.writeValue(this.createdAt);
        dest.writeValue(this.modifiedAt);
        dest.writeString(this.invitationCote);
        dest.writeString(this.email);
        dest.writeString(this.phone);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AcceptInvitationResponseAttrs> CREATOR = new Parcelable.Creator<AcceptInvitationResponseAttrs>() {
        @Override
        public AcceptInvitationResponseAttrs createFromParcel(Parcel source) {
            return new AcceptInvitationResponseAttrs(source);
        }

        @Override
        public AcceptInvitationResponseAttrs[] newArray(int size) {
            return new AcceptInvitationResponseAttrs[size];
        }
    };

    // endregion
}
