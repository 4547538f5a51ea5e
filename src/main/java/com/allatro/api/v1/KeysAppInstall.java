/*
 * Carries the app install id that KeysCreationData uses as its attributes. Gson maps it to the
 * app_install_id JSON key, and it moves through a Parcel as one string.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class KeysAppInstall implements Parcelable {

    @SerializedName("app_install_id")
    private String appInstallId;

    public KeysAppInstall() {
    }

    KeysAppInstall(Parcel in) {
        // Reads the single string that writeToParcel wrote. A null written there reads back as
        // null.
        appInstallId = in.readString();
    }

    public String getAppInstallId() {
        return appInstallId;
    }

    public void setAppInstallId(String appInstallId) {
        this.appInstallId = appInstallId;
    }

    @Override
    public String toString() {
        return "KeysAppInstall: {\n" +
                "  appInstallId=\"" + appInstallId + "\"\n" +
                "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appInstallId);
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild instances from a
     * Parcel, so it must keep that name.
     */
    public static final Creator<KeysAppInstall> CREATOR = new Creator<KeysAppInstall>() {
        @Override
        public KeysAppInstall createFromParcel(Parcel in) {
            return new KeysAppInstall(in);
        }

        @Override
        public KeysAppInstall[] newArray(int size) {
            return new KeysAppInstall[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
