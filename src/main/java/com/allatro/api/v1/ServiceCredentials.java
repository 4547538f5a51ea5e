/*
 * Holds the attributes of one service credential: a data string, a validity flag, an activation
 * flag and four Instant timestamps, which Gson fills from the JSON keys shown. The Parcel form
 * writes the fields in declaration order, and the Parcel constructor reads them back in that
 * order. The primitive isValid and the nullable fields use different encodings, so each write must
 * keep its matching read.
 */
package com.allatro.api.v1;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.threeten.bp.Instant;

public class ServiceCredentials implements android.os.Parcelable {

    @SerializedName("data")
    private String data;

    /**
     * This is a primitive, so a JSON payload without is_valid leaves it false, not null.
     */
    @SerializedName("is_valid")
    private boolean isValid;

    /**
     * Unlike isValid, this is a wrapper, so a missing key stays null.
     */
    @SerializedName("activated")
    private Boolean activated;

    @SerializedName("start_time")
    private Instant startTime;

    @SerializedName("expiration_time")
    private Instant expirationTime;

    @SerializedName("created_at")
    private Instant createdAt;

    @SerializedName("modified_at")
    private Instant modifiedAt;

    public ServiceCredentials() {
    }

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public boolean getIsValid() {
        return this.isValid;
    }

    public void setIsValid(boolean isValid) {
        this.isValid = isValid;
    }

    public Boolean getActivated() {
        return this.activated;
    }

    public void setActivated(Boolean activated) {
        this.activated = activated;
    }

    public Instant getStartTime() {
        return this.startTime;
    }

    public void setStartTime(Instant startTime) {
        this.startTime = startTime;
    }

    public Instant getExpirationTime() {
        return this.expirationTime;
    }

    public void setExpirationTime(Instant expirationTime) {
        this.expirationTime = expirationTime;
    }

    public Instant getCreatedAt() {
        return this.createdAt;
    }

    public void setCreatedAt(Instant createdAt) {
        this.createdAt = createdAt;
    }

    public Instant getModifiedAt() {
        return this.modifiedAt;
    }

    public void setModifiedAt(Instant modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    @Override
    public String toString() {
        return "ServiceCredentials: {\n" +
            "  data=\"" + data + "\",\n" +
            "  isValid=\"" + isValid + "\",\n" +
            "  activated=\"" + activated + "\",\n" +
            "  startTime=\"" + startTime + "\",\n" +
            "  expirationTime=\"" + expirationTime + "\",\n" +
            "  createdAt=\"" + createdAt + "\",\n" +
            "  modifiedAt=\"" + modifiedAt + "\"\n" +
            "}";
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(android.os.Parcel _out, int flags) {
        _out.writeString(data);
        // Encoded as 1 or 0. The constructor treats only 1 as true, so true becomes 1 and reads
        // back true, and false becomes 0 and reads back false.
        _out.writeInt(isValid ? 1 : 0);
        _out.writeValue(activated);
        // writeValue has no dedicated case for Instant, so it falls back to Java serialization,
        // which the backport Instant supports. A null timestamp is written as a null tag.
        _out.writeValue(startTime);
        _out.writeValue(expirationTime);
        _out.writeValue(createdAt);
        _out.writeValue(modifiedAt);
    }

    /**
     * Android locates this field by name to recreate instances. newArray returns an array of
     * nulls.
     */
    public static final Parcelable.Creator<ServiceCredentials> CREATOR =
        new Parcelable.Creator<ServiceCredentials>() {
            public ServiceCredentials createFromParcel(android.os.Parcel in) {
                return new ServiceCredentials(in);
            }

            public ServiceCredentials[] newArray(int size) {
                return new ServiceCredentials[size];
            }
        };

    ServiceCredentials(android.os.Parcel in) {
        this.data = in.readString();
        this.isValid = in.readInt() == 1;
        this.activated = (Boolean) in.readValue(getClass().getClassLoader());
        // readValue returns the deserialized Instant, or null for a null tag. The cast matches the
        // type written at the same position.
        this.startTime = (Instant) in.readValue(getClass().getClassLoader());
        this.expirationTime = (Instant) in.readValue(getClass().getClassLoader());
        this.createdAt = (Instant) in.readValue(getClass().getClassLoader());
        this.modifiedAt = (Instant) in.readValue(getClass().getClassLoader());
    }
}
