/*
 * Adds an AppInstallUpdate under the "attributes" key to the fields inherited from Entity, for
 * Gson and for Parcel transport. The parcel layout is the Entity part first, then the attributes,
 * and the Parcel constructor reads them in that same order through super(in).
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AppInstallUpdateData extends Entity implements Parcelable {
    @SerializedName("attributes")
    private AppInstallUpdate attributes;

    public AppInstallUpdateData() {
    }

    public AppInstallUpdate getAttributes() {
        return this.attributes;
    }

    public void setAttributes(AppInstallUpdate attributes) {
        this.attributes = attributes;
    }

    @Override
    public String toString() {
        // The parent's own string is nested under the "@parent" label.
        return "AppInstallUpdateData: {\n" +
            "  attributes=\"" + (this.attributes != null ? this.attributes.toString() : "null") + "\",\n" +
            "  @parent = " + super.toString() + "\n" +
            "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields go first because the constructor calls super(in) before reading
        // attributes; swapping the order on only one side would misread the parcel.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.attributes, flags);
    }

    AppInstallUpdateData(Parcel in) {
        super(in);
        this.attributes = in.readParcelable(getClass().getClassLoader());
    }

    public static final Parcelable.Creator<AppInstallUpdateData> CREATOR = new Parcelable.Creator<AppInstallUpdateData>() {
        @Override
        public AppInstallUpdateData createFromParcel(Parcel parcel) {
            return new AppInstallUpdateData(parcel);
        }

        @Override
        public AppInstallUpdateData[] newArray(int size) {
            return new AppInstallUpdateData[size];
        }
    };
}
