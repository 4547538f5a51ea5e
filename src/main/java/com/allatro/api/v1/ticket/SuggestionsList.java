/*
 * Wraps the assistant suggestions found under the JSON key "data" and makes them Parcelable,
 * writing the array as one parcelable array and rebuilding a typed copy on read.
 */
package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class SuggestionsList implements Parcelable {

    @SerializedName("data")
    private AssistantSuggestion[] data;

    /**
     * Default constructor.
     */
    public SuggestionsList() {

    }

    /**
     * Parcelable constructor.
     * @param in Parcel in.
     */
    SuggestionsList(Parcel in) {
        // Elements come back as a plain Parcelable array, and null comes back when a null array
        // was written, so data then stays null.
        Parcelable[] data = in.readParcelableArray(getClass().getClassLoader());
        if(data != null) {
            this.data = new AssistantSuggestion[data.length];
            for (int i = 0; i < data.length; i++) {
                // Each element is cast to AssistantSuggestion, so the parcel must hold only that
                // type, as writeToParcel produces from this field.
                this.data[i] = (AssistantSuggestion) data[i];
            }
        }
    }


    public AssistantSuggestion[] getData() {
        return data;
    }

    public void setData(AssistantSuggestion[] data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Arrays.deepToString prints each suggestion through its own toString; a null array prints
        // as the word null.
        return "SuggestionsList: {" + '\n' +
                "  data=\"" + (data != null ? Arrays.deepToString(data) : "null") + "\"" + '\n' +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelableArray(data, flags);
    }

    public static final Creator<SuggestionsList> CREATOR = new Creator<SuggestionsList>() {
        @Override
        public SuggestionsList createFromParcel(Parcel in) {
            return new SuggestionsList(in);
        }

        @Override
        public SuggestionsList[] newArray(int size) {
            return new SuggestionsList[size];
        }
    };

}
