/*
 * Holds a page of reservations as a ReservationData array under data, on top of the MetaResponse
 * fields. Both layers are parceled with the MetaResponse part first.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class ReservationList extends MetaResponse implements Parcelable {

    @SerializedName("data")
    private ReservationData[] data;

    public ReservationList() { }

    ReservationList(Parcel in) {
        super(in);

        // The Parcelable[] from readParcelableArray is copied into a typed array because casting
        // the array itself would fail; for example, three stored reservations give a
        // ReservationData[3], a null array leaves data null, and an element of any other type
        // makes its cast throw ClassCastException.
        Parcelable[] parcelables = in.readParcelableArray(getClass().getClassLoader());
        if (parcelables != null) {
            data = new ReservationData[parcelables.length];

            for (int i = 0; i < parcelables.length; ++i)
                data[i] = (ReservationData) parcelables[i];
        }
    }

    public ReservationData[] getData() {
        return data;
    }

    public void setData(ReservationData[] data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Arrays.deepToString prints each reservation through its own toString.
        return "ReservationList: {\n" +
                "  data=\"" + (data == null ? "null" : Arrays.deepToString(data)) + "\",\n" +
                "  @parent = " + super.toString() + "\n" +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeParcelableArray(data, flags);
    }

    public static final Creator<ReservationList> CREATOR = new Creator<ReservationList>() {
        @Override
        public ReservationList createFromParcel(Parcel in) {
            return new ReservationList(in);
        }

        @Override
        public ReservationList[] newArray(int size) {
            return new ReservationList[size];
        }
    };

}
