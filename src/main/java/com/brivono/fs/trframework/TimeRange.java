package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A start and end moment in epoch milliseconds, where 0 means not yet marked.
 */
class TimeRange implements Parcelable, DbEntity {

    long startTime;

    long endTime;

    /** Gets the end time minus the start time. */
    long getDuration() {

        // Returns 0 until both ends are marked; it never uses the current time.
        if (startTime != 0 && endTime != 0) {
            return endTime - startTime;
        }

        return 0;
    }

    /** Gets time elapsed as a running sum or steady value. */
    long getElapsed() {

        // While only the start is marked, the value grows with the clock; once the end is marked
        // it stays fixed.
        if (startTime != 0 && endTime != 0) {
            return endTime - startTime;
        }

        if (startTime != 0) {
            return System.currentTimeMillis() - startTime;
        }

        return 0;
    }

    /** Records the time the timing started. */
    void markStart() {
        setStart(true);
    }

    /**
     *
     * @param isForce Indicates whether to reset a marked start time value.
     */
    void setStart(boolean isForce) {
        // With isForce false, an existing start is kept, so repeated calls do not restart the
        // timer.
        if (startTime == 0 || isForce) {
            startTime = System.currentTimeMillis();
        }
    }

    /** Records the time the timing ends. */
    void markEnd() {
        setEnd(true);
    }

    /**
     *
     * @param isForce Indicates whether to reset a marked end time value.
     */
    void setEnd(boolean isForce) {
        // With isForce false, the first end mark wins.
        if (endTime == 0 || isForce) {
            endTime = System.currentTimeMillis();
        }
    }

    // ========== DbEntity

    private enum TimeKey {

        startTime,
        endTime,
    }

    @Override
    public void fillFromJson(JSONObject json) {

        // Keys are the TimeKey enum names, so renaming a constant changes the stored JSON format.
        startTime = JsonUtil.getLong(json, TimeKey.startTime.name());
        endTime = JsonUtil.getLong(json, TimeKey.endTime.name());
    }

    @Override
    public JSONObject toJson() {

        JSONObject json = new JSONObject();

        JsonUtil.put(json, TimeKey.startTime, startTime);
        JsonUtil.put(json, TimeKey.endTime, endTime);

        return json;
    }

    // ========== Parcelable

    TimeRange() { }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Field order must match the Parcel constructor.
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
    }

    private TimeRange(Parcel in) {

        startTime = in.readLong();
        endTime = in.readLong();
    }

    public static final Parcelable.Creator<TimeRange> CREATOR =
            new Parcelable.Creator<TimeRange>() {

                public TimeRange createFromParcel(Parcel in) {
                    return new TimeRange(in);
                }

                public TimeRange[] newArray(int size) {
                    return new TimeRange[size];
                }
            };
}
