/*
 * Groups the three links of an invitation, to the affiliate that sent it, the reservation it
 * concerns and the user who accepted it, each held as a Relation that may be null. The links are
 * written to a Parcel in the order affiliate, reservation, acceptedBy, and the Parcel constructor
 * reads them in that order.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class InvitationRelations implements Parcelable
{
    /**
     * The affiliate who sent the invitation
     */
    @SerializedName("affiliate")
    private Relation affiliate;

    /**
     * The reservation that the invitation is with.
     */
    @SerializedName("reservation")
    private Relation reservation;

    /**
     * The user that accepted the invitation.
     */
    @SerializedName("accepted_by")
    private Relation acceptedBy;

    public InvitationRelations() {}

    public Relation getAffiliate() {
        return affiliate;
    }

    public void setAffiliate(final Relation affiliate) {
        this.affiliate = affiliate;
    }

    public Relation getReservation() {
        return reservation;
    }

    public void setReservation(final Relation reservation) {
        this.reservation = reservation;
    }

    public Relation getAcceptedBy() {
        return acceptedBy;
    }

    public void setAcceptedBy(final Relation acceptedBy) {
        this.acceptedBy = acceptedBy;
    }

    @Override
    public String toString() {
        // A missing link prints as the word null instead of calling toString on it.
        return "InvitationRelations: {\n" +
                "  affiliate=\"" + ((affiliate != null) ? affiliate.toString() : "null") + "\",\n" +
                "  reservation=\"" + ((reservation != null) ? reservation.toString() : "null") + "\",\n" +
                "  acceptedBy=\"" + ((acceptedBy != null) ? acceptedBy.toString() : "null") + "\"\n" +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each link writes its own class name and fields, and a null link writes only a null
        // marker, so any of the three may be absent without shifting the ones after it.
        dest.writeParcelable(this.affiliate, flags);
        dest.writeParcelable(this.reservation, flags);
        dest.writeParcelable(this.acceptedBy, flags);
    }

    InvitationRelations(Parcel in) {
        // Reads the three links back with this class's loader, in the order they were written.
        this.affiliate = in.readParcelable(getClass().getClassLoader());
        this.reservation = in.readParcelable(getClass().getClassLoader());
        this.acceptedBy = in.readParcelable(getClass().getClassLoader());
    }

    /**
     * Android rebuilds instances through this static field; newArray only allocates an empty typed
     * array.
     */
    public static final Parcelable.Creator<InvitationRelations> CREATOR
            = new Parcelable.Creator<InvitationRelations>() {
        public InvitationRelations createFromParcel(Parcel in) {
            return new InvitationRelations(in);
        }

        public InvitationRelations[] newArray(int size) {
            return new InvitationRelations[size];
        }
    };
}
