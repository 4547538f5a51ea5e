/*
 * Holds one log record in public fields and copies it across a Parcel field by field.
 * writeToParcel and the Parcel constructor must use the same field order, and that order puts
 * actionDuration after machineName rather than in declaration order.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents a log entry from the app or library.
 */
public final class TRLogEntry implements Parcelable
{
    /**
     * The five Long fields are written with writeLong, which unboxes them, so timestamp, severity,
     * keySerialNumber, deviceSerialNumber and actionDuration must all be non-null before
     * parceling.
     */
    public Long timestamp;
    public Long severity;
    public String app;
    public String category;
    public String action;
    public String logMessage;
    public Long keySerialNumber;
    public Long deviceSerialNumber;
    public Long actionDuration;
    public String otherContext;
    public String machineName;
    public String formattedLogLine;

    /**
     * Leaves every field null, so the Long fields must be set before the entry is written to a
     * parcel.
     */
    public TRLogEntry()
    {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.timestamp);
        dest.writeLong(this.severity);
        dest.writeString(this.app);
        dest.writeString(this.category);
        dest.writeString(this.action);
        dest.writeString(this.logMessage);
        dest.writeLong(this.keySerialNumber);
        dest.writeLong(this.deviceSerialNumber);
        dest.writeString(this.otherContext);
        dest.writeString(this.machineName);
        // actionDuration sits after machineName on the wire, and the reader below takes it from
        // the same position.
        dest.writeLong(this.actionDuration);
        dest.writeString(this.formattedLogLine);
    }

    private TRLogEntry(Parcel in) {
        this.timestamp = in.readLong();
        this.severity = in.readLong();
        this.app = in.readString();
        this.category = in.readString();
        this.action = in.readString();
        this.logMessage = in.readString();
        this.keySerialNumber = in.readLong();
        this.deviceSerialNumber = in.readLong();
        this.otherContext = in.readString();
        this.machineName = in.readString();
        // The read order must mirror writeToParcel exactly, because a Parcel has no field names
        // and any mismatch shifts every later value.
        this.actionDuration = in.readLong();
        this.formattedLogLine = in.readString();
    }

    public static final Creator<TRLogEntry> CREATOR = new Creator<TRLogEntry>() {
        @Override
        public TRLogEntry createFromParcel(Parcel in) {
            return new TRLogEntry(in);
        }

        @Override
        public TRLogEntry[] newArray(int size) {
            return new TRLogEntry[size];
        }
    };
}
