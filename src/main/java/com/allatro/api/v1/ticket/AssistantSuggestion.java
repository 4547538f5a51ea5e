/*
 * Holds one suggested service name with a float confidence, read by Gson from the service and
 * confidence keys and parcelled as a string followed by a float.
 */
package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A JSON representation of a suggested service with its confidence.
 */
public class AssistantSuggestion implements Parcelable {
    @SerializedName("service")
    private String service;
    /**
     * Stays 0 when the key is absent, since Gson leaves the default untouched.
     */
    @SerializedName("confidence")
    private float confidence;

    public AssistantSuggestion() {
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public float getConfidence() {
        return confidence;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    /**
     * Quotes the confidence too, so 0.5 prints as confidence="0.5".
     */
    @Override
    public String toString() {
        return "AssistantSuggestion: {\n" +
                "  service=\"" + service + "\",\n" +
                "  confidence=\"" + confidence + "\"\n" +
                "}";
    }

    //** Parcelable implementation **//
    public static final Parcelable.Creator<AssistantSuggestion> CREATOR =
            new Parcelable.Creator<AssistantSuggestion>() {
                // Android's required CREATOR; it hands off to the Parcel constructor, and newArray
                // supplies arrays filled with null.
                @Override
                public AssistantSuggestion createFromParcel(Parcel in) {
                    return new AssistantSuggestion(in);
                }

                @Override
                public AssistantSuggestion[] newArray(int size) {
                    return new AssistantSuggestion[size];
                }
            };

    /**
     * Reads in write order: the string, then the float.
     */
    AssistantSuggestion(Parcel in) {
        service = in.readString();
        confidence = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must stay in step with the Parcel constructor; the float is written as is, so it reads back
     * unchanged.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(service);
        out.writeFloat(confidence);
    }
}
