/*
 * Holds the array of service requests found under the JSON key "entities", filled by Gson, and
 * carries it between Android components as a Parcelable. Writing puts the whole array in one
 * writeParcelableArray call. The Parcel constructor reads it back and copies each element into a
 * typed array, because readParcelableArray yields a plain Parcelable array.
 */
package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class ServiceRequestResponse implements Parcelable {

    @SerializedName("entities")
    private ServiceRequest[] entities;

    /**
     * Default constructor.
     */
    public ServiceRequestResponse() {

    }

    /**
     * Parcelable constructor.
     * @param in Parcel in.
     */
    ServiceRequestResponse(Parcel in) {
        // A null array written by writeToParcel reads back as null, which skips the copy below and
        // leaves entities null.
        Parcelable[] entities = in.readParcelableArray(getClass().getClassLoader());
        if(entities != null) {
            this.entities = new ServiceRequest[entities.length];
            for (int i = 0; i < entities.length; i++) {
                // The cast assumes every element was written as a ServiceRequest; a parcel holding
                // another type fails here with a ClassCastException.
                this.entities[i] = (ServiceRequest) entities[i];
            }
        }
    }


    public ServiceRequest[] getEntities() {
        return entities;
    }

    public void setEntities(ServiceRequest[] entities) {
        this.entities = entities;
    }

    @Override
    public String toString() {
        return "ServiceRequestResponse: {" + '\n' +
                "  entities=\"" + (entities != null ? Arrays.deepToString(entities) : "null") + "\"" + '\n' +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelableArray(entities, flags);
    }

    public static final Creator<ServiceRequestResponse> CREATOR = new Creator<ServiceRequestResponse>() {
        @Override
        public ServiceRequestResponse createFromParcel(Parcel in) {
            return new ServiceRequestResponse(in);
        }

        @Override
        public ServiceRequestResponse[] newArray(int size) {
            return new ServiceRequestResponse[size];
        }
    };

}
