/*
 * Holds a reservation list response plus an included array of arbitrary Parcelable objects, which
 * Gson fills from the "included" key. writeToParcel writes the parent's fields first and then the
 * array. The Parcel constructor reads them back in that same order through super(in). Both sides
 * must stay in step whenever a field is added.
 */
package com.allatro.api.v1;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ReservationListWithGenericInformation extends ReservationList implements android.os.Parcelable {

    /**
     * Elements are typed only as Parcelable, so a reader must cast each entry to its concrete
     * class before using it.
     */
    @SerializedName("included")
    private Parcelable[] included;

    public ReservationListWithGenericInformation() {
    }

    public Parcelable[] getIncluded() {
        return this.included;
    }

    public void setIncluded(Parcelable[] included) {
        this.included = included;
    }

    @Override
    public String toString() {
        return "ReservationListWithGenericInformation: {\n" +
            "  included=\"" + (included != null ? java.util.Arrays.toString(included) : "null") + "\",\n" +
            "  @parent = " + super.toString() +
            "\n}";
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(android.os.Parcel _out, int flags) {
        super.writeToParcel(_out, flags);
        _out.writeParcelableArray(included, flags);
    }

    public static final Parcelable.Creator<ReservationListWithGenericInformation> CREATOR =
        new Parcelable.Creator<ReservationListWithGenericInformation>() {
            public ReservationListWithGenericInformation createFromParcel(android.os.Parcel in) {
                return new ReservationListWithGenericInformation(in);
            }

            public ReservationListWithGenericInformation[] newArray(int size) {
                return new ReservationListWithGenericInformation[size];
            }
        };

    ReservationListWithGenericInformation(android.os.Parcel in) {
        super(in);
        // Each element was written with its class name, so the class loader is needed to find its
        // CREATOR. A null array written by writeToParcel comes back as null and leaves included
        // unset.
        Parcelable[] includedSrc = in.readParcelableArray(getClass().getClassLoader());
        if(includedSrc != null) {
            this.included = new Parcelable[includedSrc.length];
            for(int i = 0; i < includedSrc.length; i++) this.included[i] = (Parcelable) includedSrc[i];
        }
    }
}
