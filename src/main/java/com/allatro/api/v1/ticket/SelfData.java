package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Link-style pair of href and title, both plain strings that may be null.
 */
public class SelfData implements Parcelable {

    // constants

    /**
     *  SelfData objects parcelable creator
     */
    public static final Creator<SelfData> CREATOR = new Creator<SelfData>() {
        @Override
        public SelfData createFromParcel(Parcel _parcel) {
            return new SelfData(_parcel);
        }

        @Override
        public SelfData[] newArray(int _size) {
            return new SelfData[_size];
        }
    };

    // properties

    @SerializedName("href")
    private String href;

    @SerializedName("title")
    private String title;

    /**
     * Create an empty SelfData object.
     */
    public SelfData() {
	}

    /**
     * Create a SelfData object and load from a parcel.
     *
     * @param _parcel Parcelable of a SelfData object
     */
    SelfData(Parcel _parcel) {
        // href is read before title to mirror the write order; both come back null if they were
        // written as null.
        href = _parcel.readString();
        title = _parcel.readString();
    }

    /**
     * Get href
     *
     * @return the value of href
     */
    public String getHref() {
        return this.href;
    }

    /**
     * Set href
     *
     * @param _value to set
     */
    public void setHref(String _value) {
        href = _value;
    }

    /**
     * Get title
     *
     * @return the value of title
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * Set title
     *
     * @param _value to set
     */
    public void setTitle(String _value) {
        title = _value;
    }

    @Override
    public String toString() {
        StringBuilder strBuilder = new StringBuilder();
	    strBuilder.append("SelfData: {\n  href=\"");
	    strBuilder.append(href);
	    strBuilder.append("\",\n  title=\"");
	    strBuilder.append(title);
	    strBuilder.append("\"\n}");
	    return strBuilder.toString();
	}

    @Override
    public void writeToParcel(Parcel _parcel, int _flags) {
        // Order here defines the parcel layout read back in the Parcel constructor.
        _parcel.writeString(href);
        _parcel.writeString(title);
    }

	@Override
    public int describeContents() {
        return 0;
    }

}
