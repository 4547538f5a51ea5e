/*
 * Holds two optional attachments, a document attachment and a user picture attachment, under Gson
 * keys for ID verification, and is the parent of CheckInWithCCRequest. Its parcel layout is the
 * document attachment then the user picture, each as a nested Parcelable. The subclass writes this
 * layout first through super.writeToParcel and reads it first through super(in), so changing it
 * here shifts every field the subclass adds.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CheckInRequest implements Parcelable {
    @SerializedName("id_verify_document_attachment")
    private CheckInAttachment idVerifyDocumentAttachment;
    @SerializedName("id_verify_user_picture_attachment")
    private CheckInAttachment idVerifyUserPictureAttachment;

    public CheckInRequest() {
    }

    public CheckInAttachment getIdVerifyDocumentAttachment() {
        return this.idVerifyDocumentAttachment;
    }

    public void setIdVerifyDocumentAttachment(CheckInAttachment idVerifyDocumentAttachment) {
        this.idVerifyDocumentAttachment = idVerifyDocumentAttachment;
    }

    public CheckInAttachment getIdVerifyUserPictureAttachment() {
        return this.idVerifyUserPictureAttachment;
    }

    public void setIdVerifyUserPictureAttachment(CheckInAttachment idVerifyUserPictureAttachment) {
        this.idVerifyUserPictureAttachment = idVerifyUserPictureAttachment;
    }

    @Override
    public String toString() {
        return "CheckInRequest: {\n" +
            "  idVerifyDocumentAttachment=\"" + (this.idVerifyDocumentAttachment != null ? this.idVerifyDocumentAttachment.toString() : "null") + "\",\n" +
            "  idVerifyUserPictureAttachment=\"" + (this.idVerifyUserPictureAttachment != null ? this.idVerifyUserPictureAttachment.toString() : "null") + "\"\n" +
            "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order matters: both fields share the CheckInAttachment type, so swapping the writes
        // without the reads would silently exchange the two attachments rather than fail.
        dest.writeParcelable(this.idVerifyDocumentAttachment, flags);
        dest.writeParcelable(this.idVerifyUserPictureAttachment, flags);
    }

    /**
     * Package-private, so that the CREATOR below and CheckInWithCCRequest, in the same package,
     * can call it.
     */
    CheckInRequest(Parcel in) {
        this.idVerifyDocumentAttachment = in.readParcelable(getClass().getClassLoader());
        this.idVerifyUserPictureAttachment = in.readParcelable(getClass().getClassLoader());
    }

    public static final Parcelable.Creator<CheckInRequest> CREATOR = new Parcelable.Creator<CheckInRequest>() {
        @Override
        public CheckInRequest createFromParcel(Parcel parcel) {
            return new CheckInRequest(parcel);
        }

        @Override
        public CheckInRequest[] newArray(int size) {
            return new CheckInRequest[size];
        }
    };
}
