/*
 * Models the relationships object of a key resource, as Gson reads it from JSON and as it travels
 * between Android components in a Parcel. Gson fills the user, reservation and locations fields by
 * their JSON keys. The Parcel constructor and writeToParcel move the same three fields in one
 * fixed order, so the two must be changed together.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class KeyRelationships implements Parcelable {

    @SerializedName("user")
    private Relation user;

    @SerializedName("reservation")
    private Relation reservation;

    @SerializedName("locations")
    private RelationList locations;

    public KeyRelationships() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them: user, then reservation, then
     * locations. Reordering only one side mixes up the values. A field written as null comes back
     * as null.
     */
    KeyRelationships(Parcel in) {
        user = in.readParcelable(getClass().getClassLoader());
        reservation = in.readParcelable(getClass().getClassLoader());
        locations = in.readParcelable(getClass().getClassLoader());
    }

    public Relation getUser() {
        return user;
    }

    public void setUser(Relation user) {
        this.user = user;
    }

    public Relation getReservation() {
        return reservation;
    }

    public void setReservation(Relation reservation) {
        this.reservation = reservation;
    }

    public RelationList getLocations() {
        return locations;
    }

    public void setLocations(RelationList locations) {
        this.locations = locations;
    }

    @Override
    public String toString() {
        // Each nested object prints through its own toString, so the output is indented text over
        // several lines. A missing relation prints as null.
        return "KeyRelationships: {\n" +
                "  user=\"" + (user != null ? user.toString() : "null") + "\",\n" +
                "  reservation=\"" + (reservation != null ? reservation.toString() : "null") + "\",\n" +
                "  locations=\"" + (locations != null ? locations.toString() : "null") + "\"\n" +
                "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user, flags);
        dest.writeParcelable(reservation, flags);
        dest.writeParcelable(locations, flags);
    }

    public static final Creator<KeyRelationships> CREATOR = new Creator<KeyRelationships>() {
        @Override
        public KeyRelationships createFromParcel(Parcel in) {
            return new KeyRelationships(in);
        }

        @Override
        public KeyRelationships[] newArray(int size) {
            return new KeyRelationships[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
