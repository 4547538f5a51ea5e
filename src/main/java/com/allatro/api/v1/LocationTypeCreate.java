package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Represents a resource request for creating / updating a resource
 */
public class LocationTypeCreate implements Parcelable {

    @SerializedName("data")
    private LocationTypeData data;

    /**
     * Instantiates a new LocationTypeCreate object
     */
    public LocationTypeCreate() {

    }

    /**
     * Internal constructor for supporting parcelable
     *
     * @param parcel Parcel source
     */
    LocationTypeCreate( Parcel parcel ) {
        // data may be null when null was written by writeToParcel.
        data = parcel.readParcelable( getClass().getClassLoader() );
    }

    /**
     * Gets resource details
     *
     * @return a LocationTypeData
     */
    public LocationTypeData getData() {
        return data;
    }

    /**
     * Sets resource details
     *
     * @param data a LocationTypeData
     */
    public void setData( LocationTypeData data ) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "LocationTypeCreate: {" +
                "\n  data=\"" + ( null == data ? "null" : data.toString() ) + "\"" +
                "\n}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        // This is the only value written, so it is also the only value LocationTypeCreate(Parcel)
        // reads.
        dest.writeParcelable( data, flags );
    }

    /**
     * Used for supporting creation from a Parcel
     */
    public static final Parcelable.Creator<LocationTypeCreate> CREATOR = new Parcelable.Creator<LocationTypeCreate>() {
        /**
         * Create a new instance of the LocationTypeCreate class, instantiating it
         * from the given Parcel whose data had previously been written by
         * {@link LocationTypeCreate#writeToParcel LocationTypeCreate.writeToParcel()}.
         *
         * @param source The Parcel to read the object's data from.
         * @return a LocationTypeCreate
         */
        @Override
        public LocationTypeCreate createFromParcel( Parcel source ) {
            return new LocationTypeCreate( source );
        }

        /**
         * Create a new array of the LocationTypeCreate class.
         *
         * @param size Size of the array.
         * @return an LocationTypeCreate Array object with given size filled with null
         */
        @Override
        public LocationTypeCreate[] newArray( int size ) {
            return new LocationTypeCreate[ size ];
        }
    };

}
