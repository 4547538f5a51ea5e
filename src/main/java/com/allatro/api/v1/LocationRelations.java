package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Represents the possible relationships for a resource
 */
public class LocationRelations implements Parcelable {

    /**
     * Single links to other resources are Relation values, while the to-many links below are
     * RelationList values.
     */
    @SerializedName("affiliate")
    private Relation affiliate;

    @SerializedName("location_type")
    private Relation locationType;

    @SerializedName("keys")
    private RelationList keys;

    @SerializedName("devices")
    private RelationList devices;

    @SerializedName("active_reservations")
    private RelationList activeReservations;

    /**
     * Instantiates a new LocationRelations object
     */
    public LocationRelations() {
        // Attributes automatically initialized to null
    }

    /**
     * Internal constructor for parcelable support
     *
     * @param parcel Parcel source
     */
    LocationRelations( Parcel parcel ) {
        // The five reads must match the order of the five writes in writeToParcel; any of them may
        // read back as null.
        affiliate = parcel.readParcelable( getClass().getClassLoader() );
        locationType = parcel.readParcelable( getClass().getClassLoader() );
        keys = parcel.readParcelable( getClass().getClassLoader() );
        devices = parcel.readParcelable( getClass().getClassLoader() );
        activeReservations = parcel.readParcelable( getClass().getClassLoader() );
    }

    /**
     * Gets the related affiliate
     *
     * @return a Relation
     */
    public Relation getAffiliate() {
        return affiliate;
    }

    /**
     * Sets the related affiliate
     *
     * @param affiliate a Relation
     */
    public void setAffiliate( Relation affiliate ) {
        this.affiliate = affiliate;
    }

    /**
     * Gets the related location type
     *
     * @return a Relation
     */
    public Relation getLocationType() {
        return locationType;
    }

    /**
     * Sets the related location type
     *
     * @param locationType a Relation
     */
    public void setLocationType( Relation locationType ) {
        this.locationType = locationType;
    }

    /**
     * Gets a list of related keys
     *
     * @return a RelationList
     */
    public RelationList getKeys() {
        return keys;
    }

    /**
     * Sets a list of related keys
     *
     * @param keys a RelationList
     */
    public void setKeys( RelationList keys ) {
        this.keys = keys;
    }

    /**
     * Gets a list of devices in this location
     *
     * @return a RelationList
     */
    public RelationList getDevices() {
        return devices;
    }

    /**
     * Sets a list of devices in this location
     *
     * @param devices a RelationList
     */
    public void setDevices( RelationList devices ) {
        this.devices = devices;
    }

    /**
     * Gets a list of active reservations for this location
     *
     * @return a RelationList
     */
    public RelationList getActiveReservations() {
        return activeReservations;
    }

    /**
     * Sets a list of active reservations for this location
     *
     * @param activeReservations a RelationList
     */
    public void setActiveReservations( RelationList activeReservations ) {
        this.activeReservations = activeReservations;
    }

    @Override
    public String toString() {
        return "LocationRelations: {" +
                "\n  affiliate=\"" + ( null == affiliate ? "null" : affiliate.toString() ) + "\"" +
                ",\n  locationType=\"" + ( null == locationType ? "null" : locationType.toString() ) + "\"" +
                ",\n  keys=\"" + ( null == keys ? "null" : keys.toString() ) + "\"" +
                ",\n  devices=\"" + ( null == devices ? "null" : devices.toString() ) + "\"" +
                ",\n  activeReservations=\"" + ( null == activeReservations ? "null" : activeReservations.toString() ) + "\"" +
                "\n}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        // Changing this order without changing LocationRelations(Parcel) the same way would put
        // each value into the wrong field on read.
        dest.writeParcelable( affiliate, flags );
        dest.writeParcelable( locationType, flags );
        dest.writeParcelable( keys, flags );
        dest.writeParcelable( devices, flags );
        dest.writeParcelable( activeReservations, flags );
    }

    /**
     * Used for supporting creation from a Parcel
     */
    public static final Parcelable.Creator<LocationRelations> CREATOR = new Parcelable.Creator<LocationRelations>() {
        /**
         * Create a new instance of the LocationRelations class, instantiating it
         * from the given Parcel whose data had previously been written by
         * {@link LocationRelations#writeToParcel LocationRelations.writeToParcel()}.
         *
         * @param source The Parcel to read the object's data from.
         * @return a LocationRelations
         */
        @Override
        public LocationRelations createFromParcel( Parcel source ) {
            return new LocationRelations( source );
        }

        /**
         * Create a new array of the LocationRelations class.
         *
         * @param size Size of the array.
         * @return an LocationRelations Array object with given size filled with null
         */
        @Override
        public LocationRelations[] newArray( int size ) {
            return new LocationRelations[ size ];
        }
    };

}
