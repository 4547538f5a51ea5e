/*
 * Holds one error object as Gson maps it from a response's errors array, with setters so code can
 * also build one. It parcels five strings in declaration order and then the nested source. The
 * Parcel constructor mirrors that order exactly; because the first five are all strings, a
 * reordering would swap values silently.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One JSON:API error object of a response.
 */
public class Error implements Parcelable {
    @SerializedName("id")
    private String id;

    /**
     * Kept as text, so compare it with "404", not 404.
     */
    @SerializedName("status")
    private String status;

    @SerializedName("code")
    private String code;

    @SerializedName("title")
    private String title;

    @SerializedName("detail")
    private String detail;

    /**
     * Nested object for where the error arose; null when the JSON had no source key.
     */
    @SerializedName("source")
    private ErrorSource source;

    public Error() {
    }

    protected Error(Parcel in) {
        id = in.readString();
        status = in.readString();
        code = in.readString();
        title = in.readString();
        detail = in.readString();
        // readParcelable uses this class's loader to find the CREATOR named in the Parcel; a null
        // source written by writeParcelable reads back as null.
        source = in.readParcelable(getClass().getClassLoader());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public ErrorSource getSource() {
        return source;
    }

    public void setSource(ErrorSource source) {
        this.source = source;
    }

    @Override
    public String toString() {
        // Quotes every value, including nulls, which print as "null"; source prints through its
        // own toString.
        return "Error: {\n" +
                "  id=\"" + id + "\",\n" +
                "  status=\"" + status + "\",\n" +
                "  code=\"" + code + "\",\n" +
                "  title=\"" + title + "\",\n" +
                "  detail=\"" + detail + "\",\n" +
                "  source=\"" + source + "\",\n" +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(status);
        dest.writeString(code);
        dest.writeString(title);
        dest.writeString(detail);
        // Last in the layout, matching the final read in the Parcel constructor.
        dest.writeParcelable(source, flags);
    }

    /**
     * Android's hook for rebuilding an Error from a Parcel.
     */
    public static final Creator<Error> CREATOR = new Creator<Error>() {
        @Override
        public Error createFromParcel(Parcel in) {
            return new Error(in);
        }

        @Override
        public Error[] newArray(int size) {
            return new Error[size];
        }
    };
}
