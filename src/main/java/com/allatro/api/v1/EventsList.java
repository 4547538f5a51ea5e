/*
 * Holds a response's list of event records on top of the inherited response fields and moves it
 * through an Android Parcel: writeToParcel writes the parent's fields and then the array, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

@SuppressWarnings("unused")
public class EventsList extends MetaResponse implements Parcelable
{
    /**
     * Event Data
     */
    @SerializedName("data")
    private EventData[] data;

    public EventsList() {}

    public EventData[] getData() {
        return data;
    }

    public void setData(final EventData[] data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "EventsList: {\n" +
                "  data=\"" + (data != null ? Arrays.deepToString(data) : "null") + "\",\n" +
                "  @parent = " + super.toString() + '\n' +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelableArray(this.data, flags);
    }

    EventsList(Parcel in) {
        super(in);

        // readParcelableArray yields a plain Parcelable[], which cannot be cast to EventData[] as
        // a whole, so each element is cast into a new array; if a null array was written, data
        // stays null.
        Parcelable[] tmpData = in.readParcelableArray(getClass().getClassLoader());
        if (tmpData != null) {
            this.data = new EventData[tmpData.length];
            for (int cntr = 0; cntr < tmpData.length; ++cntr) {
                this.data[cntr] = (EventData)tmpData[cntr];
            }
        }
    }

    public static final Parcelable.Creator<EventsList> CREATOR
            = new Parcelable.Creator<EventsList>() {
        public EventsList createFromParcel(Parcel in) {
            return new EventsList(in);
        }

        public EventsList[] newArray(int size) {
            return new EventsList[size];
        }
    };
}
