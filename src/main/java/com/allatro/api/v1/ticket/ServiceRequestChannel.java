package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Channel of a service request; rank is a long and serviceWindow an int, and both default to 0
 * when absent from JSON.
 */
public class ServiceRequestChannel implements Parcelable {

    // constants

    /**
     *  ServiceRequestChannel objects parcelable creator
     */
    public static final Creator<ServiceRequestChannel> CREATOR = new Creator<ServiceRequestChannel>() {
        @Override
        public ServiceRequestChannel createFromParcel(Parcel _parcel) {
            return new ServiceRequestChannel(_parcel);
        }

        @Override
        public ServiceRequestChannel[] newArray(int _size) {
            return new ServiceRequestChannel[_size];
        }
    };

    // properties

    @SerializedName("name")
    private String name;

    @SerializedName("rank")
    private long rank;

    @SerializedName("id")
    private String id;

    @SerializedName("service_window")
    private int serviceWindow;

    @SerializedName("label")
    private String label;

    /**
     * Create an empty ServiceRequestChannel object.
     */
    public ServiceRequestChannel() {
	}

    /**
     * Create a ServiceRequestChannel object and load from a parcel.
     *
     * @param _parcel Parcelable of a ServiceRequestChannel object
     */
    ServiceRequestChannel(Parcel _parcel) {
        // Reads must follow the write order exactly: name, rank, id, serviceWindow, label;
        // swapping the long and int reads would corrupt the fields after them.
        name = _parcel.readString();
        rank = _parcel.readLong();
        id = _parcel.readString();
        serviceWindow = _parcel.readInt();
        label = _parcel.readString();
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
     * Get rank
     *
     * @return the value of rank
     */
    public long getRank() {
        return this.rank;
    }

    /**
     * Set rank
     *
     * @param _value to set
     */
    public void setRank(long _value) {
        rank = _value;
    }

    /**
     * Get id
     *
     * @return the value of id
     */
    public String getId() {
        return this.id;
    }

    /**
     * Set id
     *
     * @param _value to set
     */
    public void setId(String _value) {
        id = _value;
    }

    /**
     * Get serviceWindow
     *
     * @return the value of serviceWindow
     */
    public int getServiceWindow() {
        return this.serviceWindow;
    }

    /**
     * Set serviceWindow
     *
     * @param _value to set
     */
    public void setServiceWindow(int _value) {
        serviceWindow = _value;
    }

    /**
     * Get label
     *
     * @return the value of label
     */
    public String getLabel() {
        return this.label;
    }

    /**
     * Set label
     *
     * @param _value to set
     */
    public void setLabel(String _value) {
        label = _value;
    }

    @Override
    public String toString() {
        StringBuilder strBuilder = new StringBuilder();
	    strBuilder.append("ServiceRequestChannel: {\n  name=\"");
	    strBuilder.append(name);
	    strBuilder.append("\",\n  rank=\"");
	    strBuilder.append(rank);
	    strBuilder.append("\",\n  id=\"");
	    strBuilder.append(id);
	    strBuilder.append("\",\n  serviceWindow=\"");
	    strBuilder.append(serviceWindow);
	    strBuilder.append("\",\n  label=\"");
	    strBuilder.append(label);
	    strBuilder.append("\"\n}");
	    return strBuilder.toString();
	}

    @Override
    public void writeToParcel(Parcel _parcel, int _flags) {
        _parcel.writeString(name);
        // rank is written as a long and must be read back with readLong, not readInt.
        _parcel.writeLong(rank);
        _parcel.writeString(id);
        _parcel.writeInt(serviceWindow);
        _parcel.writeString(label);
    }

	@Override
    public int describeContents() {
        return 0;
    }

}
