package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.threeten.bp.LocalTime;

/**
 * Daily time window whose start and stop are LocalTime values, filled by Gson from "start_time"
 * and "stop_time".
 */
public class ScheduleWindow implements Parcelable {

    // constants

    /**
     *  ScheduleWindow objects parcelable creator
     */
    public static final Creator<ScheduleWindow> CREATOR = new Creator<ScheduleWindow>() {
        @Override
        public ScheduleWindow createFromParcel(Parcel _parcel) {
            return new ScheduleWindow(_parcel);
        }

        @Override
        public ScheduleWindow[] newArray(int _size) {
            return new ScheduleWindow[_size];
        }
    };

    // properties

    @SerializedName("start_time")
    private LocalTime startTime;

    @SerializedName("stop_time")
    private LocalTime stopTime;

    /**
     * Create an empty ScheduleWindow object.
     */
    public ScheduleWindow() {
	}

    /**
     * Create a ScheduleWindow object and load from a parcel.
     *
     * @param _parcel Parcelable of a ScheduleWindow object
     */
    ScheduleWindow(Parcel _parcel) {
        // readValue returns Object, so the cast relies on writeToParcel having written a LocalTime
        // or null in this slot; start must be read before stop.
        startTime = (LocalTime)_parcel.readValue(getClass().getClassLoader());
        stopTime = (LocalTime)_parcel.readValue(getClass().getClassLoader());
    }

    /**
     * Get startTime
     *
     * @return the value of startTime
     */
    public LocalTime getStartTime() {
        return this.startTime;
    }

    /**
     * Set startTime
     *
     * @param _value to set
     */
    public void setStartTime(LocalTime _value) {
        startTime = _value;
    }

    /**
     * Get stopTime
     *
     * @return the value of stopTime
     */
    public LocalTime getStopTime() {
        return this.stopTime;
    }

    /**
     * Set stopTime
     *
     * @param _value to set
     */
    public void setStopTime(LocalTime _value) {
        stopTime = _value;
    }

    @Override
    public String toString() {
        StringBuilder strBuilder = new StringBuilder();
	    strBuilder.append("ScheduleWindow: {\n  startTime=\"");
	    strBuilder.append(startTime);
	    strBuilder.append("\",\n  stopTime=\"");
	    strBuilder.append(stopTime);
	    strBuilder.append("\"\n}");
	    return strBuilder.toString();
	}

    @Override
    public void writeToParcel(Parcel _parcel, int _flags) {
        // writeValue is used because LocalTime is not Parcelable; it falls back to a generic
        // encoding, so the value must be one Parcel.writeValue accepts.
        _parcel.writeValue(startTime);
        _parcel.writeValue(stopTime);
    }

	@Override
    public int describeContents() {
        return 0;
    }

}
