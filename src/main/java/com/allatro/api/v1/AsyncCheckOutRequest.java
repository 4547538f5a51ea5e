/*
 * Wraps an AsyncCheckOutMeta under the JSON key "meta" for Gson, and passes it through a Parcel by
 * writing the nested object together with its class name.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AsyncCheckOutRequest implements Parcelable {
    @SerializedName("meta")
    private AsyncCheckOutMeta meta;

    public AsyncCheckOutRequest() {
    }

    public AsyncCheckOutMeta getMeta() {
        return this.meta;
    }

    public void setMeta(AsyncCheckOutMeta meta) {
        this.meta = meta;
    }

    @Override
    public String toString() {
        // A null meta prints as the text null instead of being dereferenced.
        return "AsyncCheckOutRequest: {\n" +
            "  meta=\"" + (this.meta != null ? this.meta.toString() : "null") + "\"\n" +
            "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // If meta is null, a null marker is written and the constructor gets null back; otherwise
        // AsyncCheckOutMeta's CREATOR rebuilds it from its single string slot.
        dest.writeParcelable(this.meta, flags);
    }

    AsyncCheckOutRequest(Parcel in) {
        this.meta = in.readParcelable(getClass().getClassLoader());
    }

    public static final Parcelable.Creator<AsyncCheckOutRequest> CREATOR = new Parcelable.Creator<AsyncCheckOutRequest>() {
        @Override
        public AsyncCheckOutRequest createFromParcel(Parcel parcel) {
            return new AsyncCheckOutRequest(parcel);
        }

        @Override
        public AsyncCheckOutRequest[] newArray(int size) {
            return new AsyncCheckOutRequest[size];
        }
    };
}
