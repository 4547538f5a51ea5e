/*
 * Holds the three links of an accepted invitation (reservation, affiliate and the user who
 * accepted) as Relation objects. Gson fills them from the JSON keys reservation, affiliate and
 * accepted_by. The object can also travel between Android components as a Parcelable.
 * writeToParcel writes the three links in one fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AcceptInvitationRelationsContainer implements Parcelable {

    /**
     * Gson and callers use this no-argument constructor. All three links stay null until they are
     * set or filled from JSON.
     */
    public AcceptInvitationRelationsContainer() {
    }

    @SerializedName("reservation")
    private Relation reservation;

    public Relation getReservation() {
        return this.reservation;
    }

    public void setReservation(Relation reservation) {
        this.reservation = reservation;
    }

    @SerializedName("affiliate")
    private Relation affiliate;

    public Relation getAffiliate() {
        return this.affiliate;
    }

    public void setAffiliate(Relation affiliate) {
        this.affiliate = affiliate;
    }

    @SerializedName("accepted_by")
    private Relation acceptedBy;

    public Relation getAcceptedBy() {
        return this.acceptedBy;
    }

    public void setAcceptedBy(Relation acceptedBy) {
        this.acceptedBy = acceptedBy;
    }

    @Override
    public String toString() {
        // A null link prints as the text null inside the quotes. Any other link prints through
        // Relation's own toString, so the output nests.
        return "AcceptInvitationRelationsContainer: {\n" +
                "  reservation=\"" + (reservation != null ? reservation.toString() : "null") + "\",\n" +
                "  affiliate=\"" + (affiliate != null ? affiliate.toString() : "null") + "\",\n" +
                "  acceptedBy=\"" + (acceptedBy != null ? acceptedBy.toString() : "null") + "\"\n" +
                "}";
    }

    // region Parcelable

    AcceptInvitationRelationsContainer(Parcel in) {
        // The reads must follow writeToParcel exactly (reservation, affiliate, acceptedBy),
        // because a Parcel carries no field names. Swapping two lines would put each link into the
        // wrong field. This class's loader is passed so the Relation class can be found while
        // unparcelling.
        reservation = in.readParcelable(getClass().getClassLoader());
        affiliate = in.readParcelable(getClass().getClassLoader());
        acceptedBy = in.readParcelable(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null link is written as a null marker, and readParcelable turns it back into null, so
        // unset links survive a round trip.
        dest.writeParcelable(this.reservation, flags);
        dest.writeParcelable(this.affiliate, flags);
        dest.writeParcelable(this.acceptedBy, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this public static field by name to rebuild instances. newArray only allocates
     * an array of nulls.
     */
    public static final Parcelable.Creator<AcceptInvitationRelationsContainer> CREATOR = new Parcelable.Creator<AcceptInvitationRelationsContainer>() {
        @Override
        public AcceptInvitationRelationsContainer createFromParcel(Parcel source) {
            return new AcceptInvitationRelationsContainer(source);
        }

        @Override
        public AcceptInvitationRelationsContainer[] newArray(int size) {
            return new AcceptInvitationRelationsContainer[size];
        }
    };

    // endregion
}
