package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Model of the "_status"/"_error" meta block, filled by Gson from JSON and passed between Android
 * components as a Parcelable.
 */
public class MetaResponse implements Parcelable {

    // constants

    /**
     *  MetaResponse objects parcelable creator
     */
    public static final Creator<MetaResponse> CREATOR = new Creator<MetaResponse>() {
        @Override
        public MetaResponse createFromParcel(Parcel _parcel) {
            return new MetaResponse(_parcel);
        }

        @Override
        public MetaResponse[] newArray(int _size) {
            return new MetaResponse[_size];
        }
    };

    // properties

    @SerializedName("_status")
    private String status;

    @SerializedName("_error")
    private Error error;

    /**
     * Create an empty MetaResponse object.
     */
    public MetaResponse() {
	}

    /**
     * Create a MetaResponse object and load from a parcel.
     *
     * @param _parcel Parcelable of a MetaResponse object
     */
    MetaResponse(Parcel _parcel) {
        // Read order must match writeToParcel exactly: status first, then error; swapping either
        // side shifts every later read.
        status = _parcel.readString();
        // Error must itself be Parcelable for this to work; a null error written by
        // writeParcelable reads back as null.
        error = _parcel.readParcelable(getClass().getClassLoader());
    }

    /**
     * Get status
     *
     * @return the value of status
     */
    public String getStatus() {
        return this.status;
    }

    /**
     * Set status
     *
     * @param _value to set
     */
    public void setStatus(String _value) {
        status = _value;
    }

    /**
     * Get error
     *
     * @return the value of error
     */
    public Error getError() {
        return this.error;
    }

    /**
     * Set error
     *
     * @param _value to set
     */
    public void setError(Error _value) {
        error = _value;
    }

    @Override
    public String toString() {
        StringBuilder strBuilder = new StringBuilder();
	    strBuilder.append("MetaResponse: {\n  status=\"");
	    strBuilder.append(status);
	    strBuilder.append("\",\n  error=\"");
	    // Null error is printed as the literal text "null" rather than calling toString on it.
	    strBuilder.append((null != error) ? error.toString() : "null");
	    strBuilder.append("\"\n}");
	    return strBuilder.toString();
	}

    @Override
    public void writeToParcel(Parcel _parcel, int _flags) {
        _parcel.writeString(status);
        _parcel.writeParcelable(error, _flags);
    }

	@Override
    public int describeContents() {
        return 0;
    }

}
