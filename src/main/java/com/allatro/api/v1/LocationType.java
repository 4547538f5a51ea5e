package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Represents the types of location spaces
 */
public class LocationType implements Parcelable {

    /**
     * Gson reads the kind from one of the lowercase names declared on LocationKind; any other
     * value is not one of those constants.
     */
    @SerializedName("kind")
    private LocationKind kind;

    @SerializedName("code")
    private String code;

    @SerializedName("description")
    private String description;

    @SerializedName("affiliate")
    private Entity affiliate;

    /**
     * Instantiates a new LocationType object
     */
    public LocationType() {
        // Attributes automatically initialized to null
    }

    /**
     * Internal constructor for parcelable support
     *
     * @param parcel Parcel source
     */
    LocationType( Parcel parcel ) {
        // kind is stored as its ordinal with -1 for null, so the constant order in LocationKind
        // must not change while Parcels written earlier may still be read.
        int ordinal = parcel.readInt();
        kind = ordinal != -1 ? LocationKind.values()[ ordinal ] : null;
        code = parcel.readString();
        description = parcel.readString();
        affiliate = parcel.readParcelable( getClass().getClassLoader() );
    }

    /**
     * Gets the kind of room space this is
     *
     * @return a LocationKind
     */
    public LocationKind getKind() {
        return kind;
    }

    /**
     * Sets the kind of room space this is
     *
     * @param kind a LocationKind
     */
    public void setKind( LocationKind kind ) {
        this.kind = kind;
    }

    /**
     * Gets a human-readable code for this type of resource
     *
     * @return a String
     */
    public String getCode() {
        return code;
    }

    /**
     * Sets a human-readable code for this type of resource
     *
     * @param code a String
     */
    public void setCode( String code ) {
        this.code = code;
    }

    /**
     * Gets a description of this type of resource
     *
     * @return a String
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets a description of this type of resource
     *
     * @param description a String
     */
    public void setDescription( String description ) {
        this.description = description;
    }

    /**
     * Gets a link to the affiliate resource that owns this type of resource
     *
     * @return an Entity
     */
    public Entity getAffiliate() {
        return affiliate;
    }

    /**
     * Sets a link to the affiliate resource that owns this type of resource
     *
     * @param affiliate an Entity
     */
    public void setAffiliate( Entity affiliate ) {
        this.affiliate = affiliate;
    }

    @Override
    public String toString() {
        return "LocationType: {" +
                "\n  kind=\"" + kind + "\"" +
                ",\n  code=\"" + code + "\"" +
                ",\n  description=\"" + description + "\"" +
                ",\n  affiliate=\"" + ( null == affiliate ? "null" : affiliate.toString() ) + "\"" +
                "\n}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        // -1 marks an absent kind and must stay the value the constructor tests for.
        dest.writeInt( kind != null ? kind.ordinal() : -1 );
        dest.writeString( code );
        dest.writeString( description );
        dest.writeParcelable( affiliate, flags );
    }

    /**
     * Used for supporting creation from a Parcel
     */
    public static final Parcelable.Creator<LocationType> CREATOR = new Parcelable.Creator<LocationType>() {
        /**
         * Create a new instance of the LocationType class, instantiating it
         * from the given Parcel whose data had previously been written by
         * {@link LocationType#writeToParcel LocationType.writeToParcel()}.
         *
         * @param source The Parcel to read the object's data from.
         * @return a LocationType
         */
        @Override
        public LocationType createFromParcel( Parcel source ) {
            return new LocationType( source );
        }

        /**
         * Create a new array of the LocationType class.
         *
         * @param size Size of the array.
         * @return an LocationType Array object with given size filled with null
         */
        @Override
        public LocationType[] newArray( int size ) {
            return new LocationType[ size ];
        }
    };

}
