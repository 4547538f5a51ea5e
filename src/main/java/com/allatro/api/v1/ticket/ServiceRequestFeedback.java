package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Feedback body that holds only a rating; an unset rating parcels and prints as 0.
 */
public class ServiceRequestFeedback implements Parcelable {

    // constants

    /**
     *  ServiceRequestFeedback objects parcelable creator
     */
    public static final Creator<ServiceRequestFeedback> CREATOR = new Creator<ServiceRequestFeedback>() {
        @Override
        public ServiceRequestFeedback createFromParcel(Parcel _parcel) {
            return new ServiceRequestFeedback(_parcel);
        }

        @Override
        public ServiceRequestFeedback[] newArray(int _size) {
            return new ServiceRequestFeedback[_size];
        }
    };

    // properties

    @SerializedName("rating")
    private int rating;

    /**
     * Create an empty ServiceRequestFeedback object.
     */
    public ServiceRequestFeedback() {
	}

    /**
     * Create a ServiceRequestFeedback object and load from a parcel.
     *
     * @param _parcel Parcelable of a ServiceRequestFeedback object
     */
    ServiceRequestFeedback(Parcel _parcel) {
        // The only field, so the parcel holds a single int.
        rating = _parcel.readInt();
    }

    /**
     * Get rating
     *
     * @return the value of rating
     */
    public int getRating() {
        return this.rating;
    }

    /**
     * Set rating
     *
     * @param _value to set
     */
    public void setRating(int _value) {
        rating = _value;
    }

    @Override
    public String toString() {
        StringBuilder strBuilder = new StringBuilder();
	    strBuilder.append("ServiceRequestFeedback: {\n  rating=\"");
	    strBuilder.append(rating);
	    strBuilder.append("\"\n}");
	    return strBuilder.toString();
	}

    @Override
    public void writeToParcel(Parcel _parcel, int _flags) {
        _parcel.writeInt(rating);
    }

	@Override
    public int describeContents() {
        return 0;
    }

}
