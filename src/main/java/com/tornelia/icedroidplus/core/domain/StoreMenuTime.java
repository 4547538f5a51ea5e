/*
 * Parses and parcels the periods in which a store menu or item can be ordered. Each period keeps
 * its name and its start and end as text.
 */
package com.tornelia.icedroidplus.core.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A period in which a store menu or item can be ordered: "DAILY" or a day name (see DayOfWeek),
 * with its start and end as "h:mm a".
 */
public class StoreMenuTime implements Parcelable {
    public String period;
    public String startTime;
    public String endTime;

    public StoreMenuTime() {
    }

    public static List<StoreMenuTime> parseJsonList(JSONArray array) {
        List<StoreMenuTime> result = new ArrayList<>();
        // A null array, as optJSONArray gives for a missing key, yields an empty list, so callers
        // need no null check.
        if (array == null) return result;
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            // Entries that are not objects are skipped rather than ending the list.
            if (object == null) continue;
            StoreMenuTime time = new StoreMenuTime();
            // A missing Period means DAILY. A missing start or end becomes an empty string.
            time.period = object.optString("Period", "DAILY");
            time.startTime = object.optString("StartTime");
            time.endTime = object.optString("EndTime");
            result.add(time);
        }
        return result;
    }

    /**
     * Reads the three strings in the order writeToParcel writes them.
     */
    protected StoreMenuTime(Parcel in) {
        period = in.readString();
        startTime = in.readString();
        endTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(period);
        dest.writeString(startTime);
        dest.writeString(endTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StoreMenuTime> CREATOR = new Creator<StoreMenuTime>() {
        @Override
        public StoreMenuTime createFromParcel(Parcel in) {
            return new StoreMenuTime(in);
        }

        @Override
        public StoreMenuTime[] newArray(int size) {
            return new StoreMenuTime[size];
        }
    };
}
