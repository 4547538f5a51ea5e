package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Encapsulates the status of an individual firmware image during the flash process.
 */
public final class TRFlashImageProgress implements Parcelable
{
    /**
     * The timers are final and are filled in place by loadJson, so callers holding a timer see the
     * loaded values.
     */
    final TimeRange transmitTimer = new TimeRange();
    final TimeRange rebootTimer = new TimeRange();
    final TimeRange verifyTimer = new TimeRange();
    final TimeRange totalTimer = new TimeRange();

    TRFirmwareImage image;
    State state;
    float transmitProgress;

    TRFlashImageProgress()
    {
    }

    TRFlashImageProgress(TRFirmwareImage firmwareImage)
    {
        this.image = firmwareImage;
        this.state = State.Pending;
        this.transmitProgress = 0f;
    }

    /** Returns the TRFirmwareImage for which this object encapsulates progress. */
    public TRFirmwareImage getImage() { return this.image; }

    /** Returns the current state of this image in the flash process. */
    public State getState() {return this.state; }

    /** Returns the time it took to transmit the firmware to the device. */
    public long getTransmitTime() { return transmitTimer.getElapsed(); }

    /** Returns the time it took to reboot the device. */
    public long getRebootTime() { return rebootTimer.getElapsed(); }

    /** Returns the time it took to verify the device after reboot. */
    public long getVerifyTime() { return verifyTimer.getElapsed(); }

    /** Returns the time it took to transmit, reboot, and verify the device. */
    public long getTotalTime() { return totalTimer.getElapsed(); }

    /** Returns the transmit progress for this particular target. */
    public float getTransmitProgress(){ return this.transmitProgress; }


    JSONObject toJson()
    {
        JSONObject json = new JSONObject();

        if (image != null)
        {
            JsonUtil.safePut(json, ProgressKey.image, image.toJson());
        }

        if (state != null)
        {
            // State is stored by ordinal, so reordering or inserting State constants changes how
            // saved progress reads back.
            JsonUtil.safePut(json, ProgressKey.state, state.ordinal());
        }

        JsonUtil.safePut(json, ProgressKey.transmitTimeMetric, transmitTimer);
        JsonUtil.safePut(json, ProgressKey.rebootTimeMetric, rebootTimer);
        JsonUtil.safePut(json, ProgressKey.verifyTimeMetric, verifyTimer);
        JsonUtil.safePut(json, ProgressKey.totalTimeMetric, totalTimer);

        JsonUtil.safePut(json, ProgressKey.transmitProgress, transmitProgress);

        return json;
    }

    void loadJson(JSONObject json)
    {
        image = TRFirmwareImage.fromJson(json, ProgressKey.image);

        // An unknown or absent ordinal gives a null state rather than an exception.
        state = State.fromOrdinal(JsonUtil.safeGetInt(json, ProgressKey.state.name()));

        TimeRange realTimeRange;
        realTimeRange = JsonUtil.safeGet(TimeRange.class, json, ProgressKey.transmitTimeMetric.name());
        // Only start and end times are copied; a timer missing from the JSON keeps its current
        // values.
        if (realTimeRange != null)
        {
            transmitTimer.startTime = realTimeRange.startTime;
            transmitTimer.endTime = realTimeRange.endTime;
        }
        realTimeRange = JsonUtil.safeGet(TimeRange.class, json, ProgressKey.rebootTimeMetric.name());
        if (realTimeRange != null)
        {
            rebootTimer.startTime = realTimeRange.startTime;
            rebootTimer.endTime = realTimeRange.endTime;
        }
        realTimeRange = JsonUtil.safeGet(TimeRange.class, json, ProgressKey.verifyTimeMetric.name());
        if (realTimeRange != null)
        {
            verifyTimer.startTime = realTimeRange.startTime;
            verifyTimer.endTime = realTimeRange.endTime;
        }
        realTimeRange = JsonUtil.safeGet(TimeRange.class, json, ProgressKey.totalTimeMetric.name());
        if (realTimeRange != null)
        {
            totalTimer.startTime = realTimeRange.startTime;
            totalTimer.endTime = realTimeRange.endTime;
        }

        transmitProgress = JsonUtil.safeGetFloat(json, ProgressKey.transmitProgress.name());
    }

    /**
     * Always returns a list, empty when the key is absent or holds no objects, never null.
     */
    static ArrayList<TRFlashImageProgress> listFromJson(JSONObject json, Object key)
    {
        ArrayList<TRFlashImageProgress> progressList = new ArrayList<>();

        JSONArray jsonArray = JsonUtil.safeGetJsonArray(json, key.toString());
        if (jsonArray != null)
        {
            ArrayList<JSONObject> jsonList = JsonUtil.toJsonObjectList(jsonArray);
            if (jsonList != null)
            {
                for (JSONObject progressJson : jsonList)
                {
                    TRFlashImageProgress progress = new TRFlashImageProgress();
                    progress.loadJson(progressJson);
                    progressList.add(progress);
                }
            }
        }

        return progressList;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(toJson().toString());
    }

    private TRFlashImageProgress(Parcel in)
    {
        JSONObject json = JsonUtil.parseJsonObject(in.readString());
        if (json != null)
        {
            loadJson(json);
        }
    }

    public static final Creator<TRFlashImageProgress> CREATOR = new Creator<TRFlashImageProgress>()
    {
        @Override
        public TRFlashImageProgress createFromParcel(Parcel in)
        {
            return new TRFlashImageProgress(in);
        }

        @Override
        public TRFlashImageProgress[] newArray(int size)
        {
            return new TRFlashImageProgress[size];
        }
    };

    private enum ProgressKey
    {
        image, state, transmitTimeMetric, rebootTimeMetric, verifyTimeMetric, totalTimeMetric, transmitProgress
    }

    public enum State
    {
        /** The target is pending. Some other target must be flashed before this one. **/
        Pending,
        /** The target is being transmitted to the device **/
        Transmit,
        /** The target has been transmitted to the device, and the device is rebooting. **/
        WaitForReboot,
        /** The target is being verified with the new firmware. **/
        Verify,
        /** The target has been transmitted, rebooted, and verified correctly. **/
        Complete;

        /**
         * Linear search over the constants; any code outside 0 to 4 returns null.
         */
        static State fromOrdinal(int code)
        {
            for (State status : values())
            {
                if (status.ordinal() == code)
                {
                    return status;
                }
            }
            return null;
        }
    }
}
