/*
 * Request body whose only field is the "data" object. It extends no model class, so unlike the
 * response types it has no parent fields to parcel. writeToParcel and the Parcel constructor each
 * handle just that one nested Parcelable, and CREATOR rebuilds the request through the
 * constructor.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LoyaltyImportReservationRequest implements Parcelable {
    @SerializedName("data")
    private LoyaltyImportReservationRequestData data;

    public LoyaltyImportReservationRequestData getData() {
        return data;
    }

    public void setData(LoyaltyImportReservationRequestData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        String file = "";
        file += "LoyaltyImportReservationRequest: {\n";
        // The last line has no trailing comma because there is no @parent section, unlike the
        // subclasses of Entity or MetaResponse.
        file += "  data=\"" + (data != null ? data.toString() : "null") + "\"\n";
        file += "}";
        return file;
    }

    public LoyaltyImportReservationRequest() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(data, flags);
    }

    LoyaltyImportReservationRequest(Parcel in) {
        // This class's loader resolves the nested data type named in the parcel.
        data = (LoyaltyImportReservationRequestData) in.readParcelable(getClass().getClassLoader());
    }

    public static final Parcelable.Creator<LoyaltyImportReservationRequest> CREATOR = new Parcelable.Creator<LoyaltyImportReservationRequest>() {
        public LoyaltyImportReservationRequest createFromParcel(Parcel in) {
            return new LoyaltyImportReservationRequest(in);
        }

        @Override
        public LoyaltyImportReservationRequest[] newArray(int size) {
            return new LoyaltyImportReservationRequest[size];
        }
    };
}
