/*
 * Request body that carries one document identifier under the JSON key document_id. Its Parcel
 * form is that one string, written by writeToParcel and read back by the Parcel constructor
 * through CREATOR.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NorrilinLastNameVerificationRequest implements Parcelable {

    public NorrilinLastNameVerificationRequest() {
    }

    /**
     * Gson's default settings leave a null field out of the JSON it writes.
     */
    @SerializedName("document_id")
    private String documentId;

    public String getDocumentId() {
        return this.documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    @Override
    public String toString() {
        return "NorrilinLastNameVerificationRequest: {\n" +
                "  documentId=\"" + documentId + "\"\n" +
                "}";
    }

    // region Parcelable

    NorrilinLastNameVerificationRequest(Parcel in) {
        // readString returns null if null was written, so an unset id stays null after a round
        // trip.
        documentId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.documentId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds instances through this field, which must stay public, static and named
     * CREATOR.
     */
    public static final Parcelable.Creator<NorrilinLastNameVerificationRequest> CREATOR = new Parcelable.Creator<NorrilinLastNameVerificationRequest>() {
        @Override
        public NorrilinLastNameVerificationRequest createFromParcel(Parcel source) {
            return new NorrilinLastNameVerificationRequest(source);
        }

        @Override
        public NorrilinLastNameVerificationRequest[] newArray(int size) {
            return new NorrilinLastNameVerificationRequest[size];
        }
    };

    // endregion
}
