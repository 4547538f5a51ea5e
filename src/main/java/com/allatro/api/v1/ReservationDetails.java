/*
 * Wraps one ReservationData under the data key, on top of the fields inherited from MetaResponse.
 * Both layers are parceled in the same order: the MetaResponse part through super, then data.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ReservationDetails extends MetaResponse implements Parcelable {

    @SerializedName("data")
    private ReservationData data;

    public ReservationDetails() { }

    ReservationDetails(Parcel in) {
        super(in);

        // Read after super(in) to match writeToParcel; the class loader resolves the class name
        // recorded for data, so a stored subclass of ReservationData comes back as that subclass.
        data = in.readParcelable(getClass().getClassLoader());
    }

    public ReservationData getData() {
        return data;
    }

    public void setData(ReservationData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // The MetaResponse text follows @parent.
        return "ReservationDetails: {\n" +
                "  data=\"" + (data == null ? "null" : data.toString()) + "\",\n" +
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

        dest.writeParcelable(data, flags);
    }

    public static final Creator<ReservationDetails> CREATOR = new Creator<ReservationDetails>() {
        @Override
        public ReservationDetails createFromParcel(Parcel in) {
            return new ReservationDetails(in);
        }

        @Override
        public ReservationDetails[] newArray(int size) {
            return new ReservationDetails[size];
        }
    };

}
