/*
 * Holds the attributes of a key as Gson reads them from JSON: the owning user, the app install,
 * the status, the created and modified times, and an external id. All six fields are strings, so
 * the timestamps and the status keep the form the JSON gave them and are not parsed or checked.
 * The Parcel constructor and writeToParcel move the six strings in one fixed order.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Keys implements Parcelable {

    @SerializedName("user_id")
    private String userId;

    @SerializedName("app_install_id")
    private String appInstallId;

    /**
     * Kept as the raw JSON string rather than as a KeyStatus constant, so a value outside the
     * KeyStatus names is still stored unchanged.
     */
    @SerializedName("status")
    private String status;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("modified_at")
    private String modifiedAt;

    @SerializedName("external_id")
    private String externalId;

    public Keys() {
    }

    /**
     * Reads the six strings in exactly the order writeToParcel writes them. Because every field is
     * a String, a swap would not fail; it would silently put, for example, the created time into
     * the user id.
     */
    Keys(Parcel in) {
        userId = in.readString();
        appInstallId = in.readString();
        status = in.readString();
        createdAt = in.readString();
        modifiedAt = in.readString();
        externalId = in.readString();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAppInstallId() {
        return appInstallId;
    }

    public void setAppInstallId(String appInstallId) {
        this.appInstallId = appInstallId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getModifiedAt() {
        return modifiedAt;
    }

    public void setModifiedAt(String modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    @Override
    public String toString() {
        // String fields are joined directly, so a null prints as the word null.
        return "Keys: {\n" +
                "  userId=\"" + userId + "\",\n" +
                "  appInstallId=\"" + appInstallId + "\",\n" +
                "  status=\"" + status + "\",\n" +
                "  createdAt=\"" + createdAt + "\",\n" +
                "  modifiedAt=\"" + modifiedAt + "\",\n" +
                "  externalId=\"" + externalId + "\"\n" +
                "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(appInstallId);
        dest.writeString(status);
        dest.writeString(createdAt);
        dest.writeString(modifiedAt);
        dest.writeString(externalId);
    }

    public static final Creator<Keys> CREATOR = new Creator<Keys>() {
        @Override
        public Keys createFromParcel(Parcel in) {
            return new Keys(in);
        }

        @Override
        public Keys[] newArray(int size) {
            return new Keys[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
