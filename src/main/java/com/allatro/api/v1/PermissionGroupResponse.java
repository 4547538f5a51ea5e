/*
 * Wraps one permission group under the JSON "data" key. It does not extend MetaResponse, unlike
 * the location type responses, so it carries no links, meta or inherited fields, and its parcel
 * holds only the nested data object.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PermissionGroupResponse implements Parcelable {
    @SerializedName("data")
    private PermissionGroupData data;

    public PermissionGroupData getData() {
        return data;
    }

    public void setData(PermissionGroupData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        String file = "";
        file += "PermissionGroupResponse: {\n";
        // No @parent line is printed because the class has no model superclass.
        file += "  data=\"" + (data != null ? data.toString() : "null") + "\"\n";
        file += "}";
        return file;
    }

    public PermissionGroupResponse() {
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

    PermissionGroupResponse(Parcel in) {
        // Reads the single entry written by writeToParcel, cast to PermissionGroupData to match
        // what the field can hold.
        data = (PermissionGroupData) in.readParcelable(getClass().getClassLoader());
    }

    public static final Parcelable.Creator<PermissionGroupResponse> CREATOR = new Parcelable.Creator<PermissionGroupResponse>() {
        public PermissionGroupResponse createFromParcel(Parcel in) {
            return new PermissionGroupResponse(in);
        }

        @Override
        public PermissionGroupResponse[] newArray(int size) {
            return new PermissionGroupResponse[size];
        }
    };
}
