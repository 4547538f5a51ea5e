package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Represents the response for a GET / DELETE request for a resource
 */
public class LocationDetails extends MetaResponse implements Parcelable {

    @SerializedName("data")
    private LocationData data;

    /**
     * Instantiates a new LocationDetails object
     */
    public LocationDetails() {

    }

    /**
     * Internal constructor for supporting parcelable
     *
     * @param parcel Parcel source
     */
    LocationDetails( Parcel parcel ) {
        // MetaResponse is read before data, matching the order writeToParcel uses.
        super( parcel );
        data = parcel.readParcelable( getClass().getClassLoader() );
    }

    /**
     * Gets the resource details
     *
     * @return a LocationData object
     */
    public LocationData getData() {
        return data;
    }

    /**
     * Sets the resource details
     *
     * @param data a LocationData object
     */
    public void setData( LocationData data ) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "LocationDetails: {" +
                "\n  data=\"" + ( null == data ? "null" : data.toString() ) + "\"" +
                ",\n  @parent = " + super.toString() +
                "\n}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        // Keep super first; LocationDetails(Parcel) reads the parent's values before data.
        super.writeToParcel( dest, flags );
        dest.writeParcelable( data, flags );
    }

    /**
     * Used for supporting creation from a Parcel
     */
    public static final Parcelable.Creator<LocationDetails> CREATOR = new Parcelable.Creator<LocationDetails>() {
        /**
         * Create a new instance of the LocationDetails class, instantiating it
         * from the given Parcel whose data had previously been written by
         * {@link LocationDetails#writeToParcel LocationDetails.writeToParcel()}.
         *
         * @param source The Parcel to read the object's data from.
         * @return a LocationDetails
         */
        @Override
        public LocationDetails createFromParcel( Parcel source ) {
            return new LocationDetails( source );
        }

        /**
         * Create a new array of the LocationDetails class.
         *
         * @param size Size of the array.
         * @return an LocationDetails Array object with given size filled with null
         */
        @Override
        public LocationDetails[] newArray( int size ) {
            return new LocationDetails[ size ];
        }
    };

}
