/*
 * Wraps a reservation-import payload under a single data key, and can be flattened into an Android
 * Parcel and rebuilt from it through CREATOR.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ImportReservationRequest implements Parcelable
{
    @SerializedName("data")
    private ImportReservationRequestData data;

    public ImportReservationRequest() {}

    public ImportReservationRequestData getData() {
        return data;
    }

    public void setData(final ImportReservationRequestData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ImportReservationRequest: {\n" +
                "  data=\"" + ((data != null) ? data.toString() : "null") + "\"\n" +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The nested object writes its own fields; a null data is stored as a null marker and
        // reads back as null.
        dest.writeParcelable(this.data, flags);
    }

    ImportReservationRequest(Parcel in) {
        // This class's loader is passed so the nested payload's class can be found when it is
        // recreated.
        this.data = in.readParcelable(getClass().getClassLoader());
    }

    public static final Parcelable.Creator<ImportReservationRequest> CREATOR
            = new Parcelable.Creator<ImportReservationRequest>() {

        @Override
        public ImportReservationRequest createFromParcel(Parcel source) {
            return new ImportReservationRequest(source);
        }

        @Override
        public ImportReservationRequest[] newArray(int size) {
            return new ImportReservationRequest[size];
        }
    };
}
