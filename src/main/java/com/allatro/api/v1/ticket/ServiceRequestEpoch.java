package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.threeten.bp.Instant;

/**
 * Named timestamp entry of a service request, holding a numeric value and a creation Instant.
 */
public class ServiceRequestEpoch implements Parcelable {

    // constants

    /**
     *  ServiceRequestEpoch objects parcelable creator
     */
    public static final Creator<ServiceRequestEpoch> CREATOR = new Creator<ServiceRequestEpoch>() {
        @Override
        public ServiceRequestEpoch createFromParcel(Parcel _parcel) {
            return new ServiceRequestEpoch(_parcel);
        }

        @Override
        public ServiceRequestEpoch[] newArray(int _size) {
            return new ServiceRequestEpoch[_size];
        }
    };

    // properties

    @SerializedName("name")
    private String name;

    @SerializedName("value")
    private long value;

    @SerializedName("created")
    private Instant created;

    /**
     * Create an empty ServiceRequestEpoch object.
     */
    public ServiceRequestEpoch() {
	}

    /**
     * Create a ServiceRequestEpoch object and load from a parcel.
     *
     * @param _parcel Parcelable of a ServiceRequestEpoch object
     */
    ServiceRequestEpoch(Parcel _parcel) {
        name = _parcel.readString();
        // value is read as a long to match writeLong; created follows and may be null.
        value = _parcel.readLong();
        created = (Instant)_parcel.readValue(getClass().getClassLoader());
    }

    /**
     * Get name
     *
     * @return the value of name
     */
    public String getName() {
        return this.name;
    }

    /**
     * Set name
     *
     * @param _value to set
     */
    public void setName(String _value) {
        name = _value;
    }

    /**
     * Get value
     *
     * @return the value of value
     */
    public long getValue() {
        return this.value;
    }

    /**
     * Set value
     *
     * @param _value to set
     */
    public void setValue(long _value) {
        value = _value;
    }

    /**
     * Get created
     *
     * @return the value of created
     */
    public Instant getCreated() {
        return this.created;
    }

    /**
     * Set created
     *
     * @param _value to set
     */
    public void setCreated(Instant _value) {
        created = _value;
    }

    @Override
    public String toString() {
        StringBuilder strBuilder = new StringBuilder();
	    strBuilder.append("ServiceRequestEpoch: {\n  name=\"");
	    strBuilder.append(name);
	    strBuilder.append("\",\n  value=\"");
	    strBuilder.append(value);
	    strBuilder.append("\",\n  created=\"");
	    strBuilder.append(created);
	    strBuilder.append("\"\n}");
	    return strBuilder.toString();
	}

    @Override
    public void writeToParcel(Parcel _parcel, int _flags) {
        _parcel.writeString(name);
        _parcel.writeLong(value);
        // writeValue is used for Instant because it is not Parcelable; null round-trips as null.
        _parcel.writeValue(created);
    }

	@Override
    public int describeContents() {
        return 0;
    }

}
