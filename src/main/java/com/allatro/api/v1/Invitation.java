/*
 * Holds one invitation's attributes: the email address and phone number it was sent to, its state,
 * and its creation and modification times, mapped from JSON by Gson and flattened into an Android
 * Parcel. writeToParcel and the Parcel constructor handle the five fields in the same order, and
 * the state travels as an enum ordinal.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.threeten.bp.Instant;

@SuppressWarnings("unused")
public class Invitation implements Parcelable
{
    /**
     * The email address to which the invite was sent
     */
    @SerializedName("email")
    private String email;

    /**
     * The state of the invitation
     */
    @SerializedName("state")
    private InvitationStatus state;

    /**
     * The date/time when the invitation was created
     */
    @SerializedName("created_at")
    private Instant createdAt;

    /**
     * The date/time when the invitation was last modified
     */
    @SerializedName("modified_at")
    private Instant modifiedAt;

    /**
     * The phone number to which the invite was sent
     */
    @SerializedName("phone")
    private String phone;

    public Invitation() {}

    public String getEmail() {
        return email;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public InvitationStatus getState() {
        return state;
    }

    public void setState(final InvitationStatus state) {
        this.state = state;
    }

    public Instant getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(final Instant createdAt) {
        this.createdAt = createdAt;
    }

    public Instant getModifiedAt() {
        return modifiedAt;
    }

    public void setModifiedAt(final Instant modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(final String phone) {
        this.phone = phone;
    }

    @Override
    public String toString() {
        return "Invitation: {\n" +
                "  email=\"" + email + "\",\n" +
                "  state=\"" + state + "\",\n" +
                "  createdAt=\"" + createdAt + "\",\n" +
                "  modifiedAt=\"" + modifiedAt + "\",\n" +
                "  phone=\"" + phone + "\"\n" +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.email);
        // The state is stored as its ordinal, with -1 for null; for example ACCEPTED, third in
        // InvitationStatus, is written as 2. Reordering or inserting constants in InvitationStatus
        // therefore changes what stored parcels decode to.
        dest.writeInt(this.state == null ? -1 : this.state.ordinal());
        // writeValue tags each time with its kind so readValue can rebuild it, and a null time
        // round-trips as null.
        dest.writeValue(this.createdAt);
        dest.writeValue(this.modifiedAt);
        dest.writeString(this.phone);
    }

    /**
     * Package-private, so instances built from a Parcel come through CREATOR; fields are read in
     * exactly the order writeToParcel wrote them.
     */
    Invitation(Parcel in) {
        this.email = in.readString();
        int tmpState = in.readInt();
        // -1 maps back to null; any other number indexes values(), so 2 yields ACCEPTED.
        this.state = tmpState == -1 ? null : InvitationStatus.values()[tmpState];
        // readValue returns Object, so the result is cast back to Instant.
        this.createdAt = (Instant)in.readValue(getClass().getClassLoader());
        this.modifiedAt = (Instant)in.readValue(getClass().getClassLoader());
        this.phone = in.readString();
    }

    public static final Parcelable.Creator<Invitation> CREATOR
            = new Parcelable.Creator<Invitation>() {
        public Invitation createFromParcel(Parcel in) {
            return new Invitation(in);
        }

        public Invitation[] newArray(int size) {
            return new Invitation[size];
        }
    };
}
