/*
 * Groups the links from a reservation to related resources: single Relation links for affiliate
 * and owner, and RelationList links for users, locations, invitations and keys. Gson fills each
 * one from the matching JSON key. No parent state is involved, so writeToParcel and the Parcel
 * constructor handle only these six fields, in the same fixed order.
 */
package com.allatro.api.v1;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ReservationRelations implements android.os.Parcelable {

    @SerializedName("affiliate")
    private Relation affiliate;

    @SerializedName("owner")
    private Relation owner;

    @SerializedName("users")
    private RelationList users;

    @SerializedName("locations")
    private RelationList locations;

    @SerializedName("invitations")
    private RelationList invitations;

    @SerializedName("keys")
    private RelationList keys;

    public ReservationRelations() {
    }

    public Relation getAffiliate() {
        return this.affiliate;
    }

    public void setAffiliate(Relation affiliate) {
        this.affiliate = affiliate;
    }

    public Relation getOwner() {
        return this.owner;
    }

    public void setOwner(Relation owner) {
        this.owner = owner;
    }

    public RelationList getUsers() {
        return this.users;
    }

    public void setUsers(RelationList users) {
        this.users = users;
    }

    public RelationList getLocations() {
        return this.locations;
    }

    public void setLocations(RelationList locations) {
        this.locations = locations;
    }

    public RelationList getInvitations() {
        return this.invitations;
    }

    public void setInvitations(RelationList invitations) {
        this.invitations = invitations;
    }

    public RelationList getKeys() {
        return this.keys;
    }

    public void setKeys(RelationList keys) {
        this.keys = keys;
    }

    @Override
    public String toString() {
        // A null link prints as the text null rather than throwing. There is no @parent section
        // because nothing is inherited.
        return "ReservationRelations: {\n" +
            "  affiliate=\"" + (affiliate != null ? affiliate.toString() : "null") + "\",\n" +
            "  owner=\"" + (owner != null ? owner.toString() : "null") + "\",\n" +
            "  users=\"" + (users != null ? users.toString() : "null") + "\",\n" +
            "  locations=\"" + (locations != null ? locations.toString() : "null") + "\",\n" +
            "  invitations=\"" + (invitations != null ? invitations.toString() : "null") + "\",\n" +
            "  keys=\"" + (keys != null ? keys.toString() : "null") + "\"\n" +
            "}";
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Each writeParcelable records the value's class name before its data, and a null field is
     * written as a null marker, so an absent relation survives the round trip.
     */
    public void writeToParcel(android.os.Parcel _out, int flags) {
        _out.writeParcelable(affiliate, flags);
        _out.writeParcelable(owner, flags);
        _out.writeParcelable(users, flags);
        _out.writeParcelable(locations, flags);
        _out.writeParcelable(invitations, flags);
        _out.writeParcelable(keys, flags);
    }

    /**
     * Android finds this field by name when unparcelling. newArray gives an array of nulls.
     */
    public static final Parcelable.Creator<ReservationRelations> CREATOR =
        new Parcelable.Creator<ReservationRelations>() {
            public ReservationRelations createFromParcel(android.os.Parcel in) {
                return new ReservationRelations(in);
            }

            public ReservationRelations[] newArray(int size) {
                return new ReservationRelations[size];
            }
        };

    /**
     * Reads the six relations in the order writeToParcel wrote them. Swapping two reads of the
     * same type would silently swap their values, while a Relation/RelationList mismatch fails
     * with ClassCastException.
     */
    ReservationRelations(android.os.Parcel in) {
        this.affiliate = (Relation) in.readParcelable(getClass().getClassLoader());
        this.owner = (Relation) in.readParcelable(getClass().getClassLoader());
        this.users = (RelationList) in.readParcelable(getClass().getClassLoader());
        this.locations = (RelationList) in.readParcelable(getClass().getClassLoader());
        this.invitations = (RelationList) in.readParcelable(getClass().getClassLoader());
        this.keys = (RelationList) in.readParcelable(getClass().getClassLoader());
    }
}
