/*
 * Holds the reservations returned by a loyalty import under "data" and an "included" array typed
 * only as Parcelable, on top of the MetaResponse fields. Its parcel layout is the parent fields,
 * then the reservation array, then the included array. The Parcel constructor must read the two
 * arrays in that order: both use the same call, and swapping them would cast included items to
 * ReservationData.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class LoyaltyImportResult extends MetaResponse implements Parcelable {
    @SerializedName("data")
    private ReservationData[] data;

    @SerializedName("included")
    private Parcelable[] included;

    public ReservationData[] getData() {
        return data;
    }

    public void setData(ReservationData[] data) {
        this.data = data;
    }

    public Parcelable[] getIncluded() {
        return included;
    }

    public void setIncluded(Parcelable[] included) {
        this.included = included;
    }

    @Override
    public String toString() {
        String file = "";
        file += "LoyaltyImportResult: {\n";
        file += "  data=\"" + (data != null ? Arrays.deepToString(data) : "null") + "\",\n";
        // Arrays.toString prints each element through its own toString, as deepToString does for
        // the one-level data array.
        file += "  included=\"" + (included != null ? Arrays.toString(included) : "null") + "\",\n";
        file += "  @parent = " + super.toString() + "\n";
        file += "}";
        return file;
    }

    public LoyaltyImportResult() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeParcelableArray(data, flags);
        out.writeParcelableArray(included, flags);
    }

    LoyaltyImportResult(Parcel in) {
        super(in);
        // Elements are cast to ReservationData one at a time, so a parcel holding other types here
        // fails with ClassCastException.
        Parcelable[] parcelables = in.readParcelableArray(getClass().getClassLoader());
        if (parcelables != null) {
            data = new ReservationData[parcelables.length];
            for (int i = 0; i < parcelables.length; i++) {
                data[i] = (ReservationData) parcelables[i];
            }
        }
        // included keeps Parcelable as its element type, so elements are copied into a fresh array
        // with no cast; a null array leaves included null.
        Parcelable[] parcelables2 = in.readParcelableArray(getClass().getClassLoader());
        if (parcelables2 != null) {
            included = new Parcelable[parcelables2.length];
            for (int i = 0; i < parcelables2.length; i++) {
                included[i] = parcelables2[i];
            }
        }
    }

    public static final Parcelable.Creator<LoyaltyImportResult> CREATOR = new Parcelable.Creator<LoyaltyImportResult>() {
        public LoyaltyImportResult createFromParcel(Parcel in) {
            return new LoyaltyImportResult(in);
        }

        @Override
        public LoyaltyImportResult[] newArray(int size) {
            return new LoyaltyImportResult[size];
        }
    };
}
