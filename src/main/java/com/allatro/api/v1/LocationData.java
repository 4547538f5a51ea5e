package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The top-level structure for a location response from the API
 */
public class LocationData extends Entity implements Parcelable {

    @SerializedName("attributes")
    private Location attributes;

    @SerializedName("relationships")
    private LocationRelations relationships;

    @SerializedName("meta")
    private Meta meta;

    /**
     * Instantiates a new LocationData object
     */
    public LocationData() {
        // Automatically initialized attributes to null
    }

    /**
     * Internal constructor for Parcelable support
     *
     * @param parcel Parcel source
     */
    LocationData( Parcel parcel ) {
        // The Entity part is read first because writeToParcel writes the parent fields before this
        // class's own.
        super( parcel );
        // Each nested object may be null; readParcelable returns null for a null written by
        // writeParcelable.
        attributes = parcel.readParcelable( getClass().getClassLoader() );
        relationships = parcel.readParcelable( getClass().getClassLoader() );
        meta = parcel.readParcelable( getClass().getClassLoader() );
    }

    /**
     * Gets the resource's attributes
     *
     * @return a Location
     */
    public Location getAttributes() {
        return attributes;
    }

    /**
     * Sets the resource's attributes
     *
     * @param attributes a Location
     */
    public void setAttributes( Location attributes ) {
        this.attributes = attributes;
    }

    /**
     * Gets the list of resources related to this one
     *
     * @return a LocationRelations
     */
    public LocationRelations getRelationships() {
        return relationships;
    }

    /**
     * Sets the list of resources related to this one
     *
     * @param relationships a LocationRelations
     */
    public void setRelationships( LocationRelations relationships ) {
        this.relationships = relationships;
    }

    /**
     * Gets the meta object describing this resource
     *
     * @return a Meta
     */
    public Meta getMeta() {
        return meta;
    }

    /**
     * Sets the meta object describing this resource
     *
     * @param meta a Meta
     */
    public void setMeta( Meta meta ) {
        this.meta = meta;
    }

    @Override
    public String toString() {
        return "LocationData: {" +
                "\n  attributes=\"" + ( null == attributes ? "null" : attributes.toString() ) + "\"" +
                ",\n  relationships=\"" + ( null == relationships ? "null" : relationships.toString() ) + "\"" +
                ",\n  meta=\"" + ( null == meta ? "null" : meta.toString() ) + "\"" +
                ",\n  @parent = " + super.toString() +
                "\n}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        // The parent must write first so the Parcel constructor, which calls super(parcel) before
        // reading its own fields, finds the values in the same order.
        super.writeToParcel( dest, flags );
        dest.writeParcelable( attributes, flags );
        dest.writeParcelable( relationships, flags );
        dest.writeParcelable( meta, flags );
    }

    /**
     * Used for supporting creation from a Parcel
     */
    public static final Parcelable.Creator<LocationData> CREATOR = new Parcelable.Creator<LocationData>() {
        /**
         * Create a new instance of the LocationData class, instantiating it
         * from the given Parcel whose data had previously been written by
         * {@link LocationData#writeToParcel LocationData.writeToParcel()}.
         *
         * @param source The Parcel to read the object's data from.
         * @return a LocationData
         */
        @Override
        public LocationData createFromParcel( Parcel source ) {
            return new LocationData( source );
        }

        /**
         * Create a new array of the LocationData class.
         *
         * @param size Size of the array.
         * @return an LocationData Array object with given size filled with null
         */
        @Override
        public LocationData[] newArray( int size ) {
            return new LocationData[ size ];
        }
    };

}
