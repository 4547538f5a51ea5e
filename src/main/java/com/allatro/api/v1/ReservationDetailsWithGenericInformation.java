/*
 * Like the other reservation detail responses, except that the included array holds any Parcelable
 * instead of one fixed type. The parent chain is parceled first and the array last. Because
 * writeParcelableArray records each element's class name, the Parcel constructor can bring back a
 * mix of types without knowing them in advance.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class ReservationDetailsWithGenericInformation extends ReservationDetails implements Parcelable {

    @SerializedName("included")
    private Parcelable[] included;

    public ReservationDetailsWithGenericInformation() { }

    ReservationDetailsWithGenericInformation(Parcel in) {
        super(in);

        Parcelable[] parcelables = in.readParcelableArray(getClass().getClassLoader());
        if (parcelables != null) {
            // No cast is needed, so elements of any Parcelable type are copied as they are; an
            // array written as null leaves included null, and an empty one gives a zero-length
            // array.
            included = new Parcelable[parcelables.length];

            for (int i = 0; i < parcelables.length; ++i)
                included[i] = parcelables[i];
        }
    }

    public Parcelable[] getIncluded() {
        return included;
    }

    public void setIncluded(Parcelable[] included) {
        this.included = included;
    }

    @Override
    public String toString() {
        // Arrays.toString calls each element's toString, which gives the same text as deepToString
        // as long as the elements are not themselves arrays.
        return "ReservationDetailsWithGenericInformation: {\n" +
                "  included=\"" + (included == null ? "null" : Arrays.toString(included)) + "\",\n" +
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

        dest.writeParcelableArray(included, flags);
    }

    public static final Creator<ReservationDetailsWithGenericInformation> CREATOR = new Creator<ReservationDetailsWithGenericInformation>() {
        @Override
        public ReservationDetailsWithGenericInformation createFromParcel(Parcel in) {
            return new ReservationDetailsWithGenericInformation(in);
        }

        @Override
        public ReservationDetailsWithGenericInformation[] newArray(int size) {
            return new ReservationDetailsWithGenericInformation[size];
        }
    };

}
