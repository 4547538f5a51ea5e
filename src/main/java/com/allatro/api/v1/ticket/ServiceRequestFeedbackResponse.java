package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Response to a feedback submission that holds one message string, which may be null.
 */
public class ServiceRequestFeedbackResponse implements Parcelable {

    // constants

    /**
     *  ServiceRequestFeedbackResponse objects parcelable creator
     */
    public static final Creator<ServiceRequestFeedbackResponse> CREATOR = new Creator<ServiceRequestFeedbackResponse>() {
        @Override
        public ServiceRequestFeedbackResponse createFromParcel(Parcel _parcel) {
            return new ServiceRequestFeedbackResponse(_parcel);
        }

        @Override
        public ServiceRequestFeedbackResponse[] newArray(int _size) {
            return new ServiceRequestFeedbackResponse[_size];
        }
    };

    // properties

    @SerializedName("message")
    private String message;

    /**
     * Create an empty ServiceRequestFeedbackResponse object.
     */
    public ServiceRequestFeedbackResponse() {
	}

    /**
     * Create a ServiceRequestFeedbackResponse object and load from a parcel.
     *
     * @param _parcel Parcelable of a ServiceRequestFeedbackResponse object
     */
    ServiceRequestFeedbackResponse(Parcel _parcel) {
        // The single string field; a null message round-trips through the parcel as null.
        message = _parcel.readString();
    }

    /**
     * Get message
     *
     * @return the value of message
     */
    public String getMessage() {
        return this.message;
    }

    /**
     * Set message
     *
     * @param _value to set
     */
    public void setMessage(String _value) {
        message = _value;
    }

    @Override
    public String toString() {
        StringBuilder strBuilder = new StringBuilder();
	    strBuilder.append("ServiceRequestFeedbackResponse: {\n  message=\"");
	    strBuilder.append(message);
	    strBuilder.append("\"\n}");
	    return strBuilder.toString();
	}

    @Override
    public void writeToParcel(Parcel _parcel, int _flags) {
        _parcel.writeString(message);
    }

	@Override
    public int describeContents() {
        return 0;
    }

}
