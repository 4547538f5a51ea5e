/*
 * Wraps the current user's data from the response's data key on top of MetaResponse. It parcels
 * the parent's part first, then the data object.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Response of the current-user endpoint.
 */
public class UserResponse extends MetaResponse implements Parcelable {
    @SerializedName("data")
    private UserData data;

    public UserResponse() {
    }

    protected UserResponse(Parcel in) {
        super(in);
        // Must follow super(in), since writeToParcel writes the parent's fields before data.
        // readParcelable finds the CREATOR by the class name stored with the object and returns
        // null if null was written.
        data = in.readParcelable(getClass().getClassLoader());
    }

    public UserData getData() {
        return data;
    }

    public void setData(UserData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "UserResponse: {\n" +
                "  data=\"" + data + "\",\n" +
                "  @parent = " + super.toString() + "\n" +
                "}";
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

    public static final Creator<UserResponse> CREATOR = new Creator<UserResponse>() {
        @Override
        public UserResponse createFromParcel(Parcel in) {
            return new UserResponse(in);
        }

        @Override
        public UserResponse[] newArray(int size) {
            return new UserResponse[size];
        }
    };
}
