/*
 * Holds an event's name, description and creation time as Gson reads them, and parcels them in
 * that order. The time goes through writeValue, which for an Instant falls back to Java
 * serialization. The reading side casts the result of readValue back to Instant, so the slot must
 * stay third on both sides.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import org.threeten.bp.Instant;

/**
 * Attributes of an affiliate event.
 */
public class Event implements Parcelable {
    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    /**
     * A point in time with no zone attached; null when created_at is missing.
     */
    @SerializedName("created_at")
    private Instant createdAt;

    public Event() {
    }

    protected Event(Parcel in) {
        name = in.readString();
        description = in.readString();
        // readValue returns null when null was written, so an absent time survives the round trip.
        createdAt = (Instant) in.readValue(getClass().getClassLoader());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Instant getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Instant createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public String toString() {
        return "Event: {\n" +
                "  name=\"" + name + "\",\n" +
                "  description=\"" + description + "\",\n" +
                "  createdAt=\"" + createdAt + "\",\n" +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(description);
        // Must remain third, matching the read order in the Parcel constructor.
        dest.writeValue(createdAt);
    }

    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
}
