package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * Represents the response for a GET / resource request
 */
public class LocationList extends MetaResponse implements Parcelable {

    @SerializedName("data")
    private LocationData[] data;

    /**
     * Instantiates a new LocationList object
     */
    public LocationList() {

    }

    /**
     * Internal constructor for supporting parcelable
     *
     * @param parcel Parcel source
     */
    LocationList( Parcel parcel ) {
        super( parcel );
        // A null array written by writeParcelableArray reads back as null, and data then stays
        // null rather than becoming an empty array.
        Parcelable[] parcelData = parcel.readParcelableArray( getClass().getClassLoader() );

        if ( null != parcelData ) {
            data = new LocationData[ parcelData.length ];

            for ( int i = 0; i < parcelData.length; i++ ) {
                // Each element is cast one at a time because readParcelableArray returns
                // Parcelable[], which cannot be cast to LocationData[] as a whole.
                data[ i ] = ( LocationData ) parcelData[ i ];
            }
        }
    }

    /**
     * Gets resource details
     *
     * @return an array of LocationData objects
     */
    public LocationData[] getData() {
        return data;
    }

    /**
     * Sets resource details
     *
     * @param data an array of LocationData objects
     */
    public void setData( LocationData[] data ) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "LocationList: {" +
                "\n  data=\"" + ( null == data ? "null" : Arrays.deepToString( data ) ) + "\"" +
                ",\n  @parent = " + super.toString() +
                "\n}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        super.writeToParcel( dest, flags );
        // Writes the element count and each element, or a null marker when data is null.
        dest.writeParcelableArray( data, flags );
    }

    /**
     * Used for supporting creation from a Parcel
     */
    public static final Parcelable.Creator<LocationList> CREATOR = new Parcelable.Creator<LocationList>() {
        /**
         * Create a new instance of the LocationList class, instantiating it
         * from the given Parcel whose data had previously been written by
         * {@link LocationList#writeToParcel LocationList.writeToParcel()}.
         *
         * @param source The Parcel to read the object's data from.
         * @return a LocationList
         */
        @Override
        public LocationList createFromParcel( Parcel source ) {
            return new LocationList( source );
        }

        /**
         * Create a new array of the LocationList class.
         *
         * @param size Size of the array.
         * @return an LocationList Array object with given size filled with null
         */
        @Override
        public LocationList[] newArray( int size ) {
            return new LocationList[ size ];
        }
    };

}
