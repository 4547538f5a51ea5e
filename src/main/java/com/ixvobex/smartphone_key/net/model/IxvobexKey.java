package com.ixvobex.smartphone_key.net.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A guest key as the backend issues it (JSON fields of the same names): the lock's Bluetooth
 * address, the room it opens and the key data (hex) the lock checks.
 */
public class IxvobexKey implements Parcelable {

    private final String mac;
    private final String roomNumber;
    private final String keyData;

    public IxvobexKey(String mac, String roomNumber, String keyData) {
        this.mac = mac;
        this.roomNumber = roomNumber;
        this.keyData = keyData;
    }

    protected IxvobexKey(Parcel in) {
        mac = in.readString();
        roomNumber = in.readString();
        keyData = in.readString();
    }

    public String getMac() {
        return mac;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public String getKeyData() {
        return keyData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mac);
        dest.writeString(roomNumber);
        dest.writeString(keyData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IxvobexKey> CREATOR = new Creator<IxvobexKey>() {
        @Override
        public IxvobexKey createFromParcel(Parcel in) {
            return new IxvobexKey(in);
        }

        @Override
        public IxvobexKey[] newArray(int size) {
            return new IxvobexKey[size];
        }
    };
}
