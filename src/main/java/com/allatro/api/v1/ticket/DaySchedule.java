/*
 * Holds one day's schedule: a day value and an array of windows, filled from the JSON keys "day"
 * and "windows" and passed between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must stay in step. The day travels as an int ordinal, with -1 for null, and
 * is followed by the windows as a parcelable array.
 */
package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class DaySchedule implements Parcelable {
    @SerializedName(value = "day")
    private DayOfWeek day;

    @SerializedName(value = "windows")
    private ScheduleWindow[] windows;


    public DayOfWeek getDay() {
        return this.day;
    };

    public void setDay(DayOfWeek day) {
        this.day = day;
    }

    public ScheduleWindow[] getWindows() {
        return this.windows;
    };

    public void setWindows(ScheduleWindow[] windows) {
        this.windows = windows;
    }


    // --- Object ---------------------------------------------------------------------------------

    @Override
    public String toString() {
        return "DaySchedule: {\n"
             + "  day=\"" + day + "\",\n"
             + "  windows=\"" + (windows != null ? Arrays.deepToString(windows) : "null") + "\"\n"
             + "}"
             ;
    }


    // --- Parcelable -----------------------------------------------------------------------------

    public static final Parcelable.Creator<DaySchedule> CREATOR =
            new Parcelable.Creator<DaySchedule>() {
        public DaySchedule createFromParcel(Parcel in) {
            return new DaySchedule(in);
        }
        public DaySchedule[] newArray(int size) {
            return new DaySchedule[size];
        }
    };

    public DaySchedule() { }

    DaySchedule(Parcel in) {
        int tempDay;
        tempDay = in.readInt();
        // Reverses writeToParcel: -1 means no day, and any other int is used as an index into
        // DayOfWeek.values(). Reordering the enum constants therefore changes what a parcelled
        // value decodes to; for example, a written ordinal of 2 reads back as values()[2].
        day = tempDay != -1 ? DayOfWeek.values()[tempDay] : null;
        // readParcelableArray gives a Parcelable[], so each element is cast into a typed
        // ScheduleWindow array. If null was written, windows stays null.
        Parcelable[] parcelableWindows = in.readParcelableArray(getClass().getClassLoader());
        if (parcelableWindows != null) {
            windows = new ScheduleWindow[parcelableWindows.length];
            for (int i = 0; i < parcelableWindows.length; ++i) {
                windows[i] = (ScheduleWindow) parcelableWindows[i];
            }
        }
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(day != null ? day.ordinal() : -1);
        dest.writeParcelableArray(windows, flags);
    }

}
