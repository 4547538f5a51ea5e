/*
 * Forms the data object of the accept-invitation response. It holds whatever Entity contributes,
 * plus an attributes object and a relationships container mapped from the JSON keys attributes and
 * relationships. Parcelling writes the Entity part first, then attributes, then relationships, and
 * the Parcel constructor reads in that same order. This chains the Parcel formats of the three
 * types into one stream.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AcceptInvitationResponseData extends Entity implements Parcelable {

    public AcceptInvitationResponseData() {
    }

    @SerializedName("attributes")
    private AcceptInvitationResponseAttrs attributes;

    public AcceptInvitationResponseAttrs getAttributes() {
        return this.attributes;
    }

    public void setAttributes(AcceptInvitationResponseAttrs attributes) {
        this.attributes = attributes;
    }

    /**
     * Holds the reservation, affiliate and accepted_by links.
     */
    @SerializedName("relationships")
    private AcceptInvitationRelationsContainer relationships;

    public AcceptInvitationRelationsContainer getRelationships() {
        return this.relationships;
    }

    public void setRelationships(AcceptInvitationRelationsContainer relationships) {
        this.relationships = relationships;
    }

    @Override
    public String toString() {
        // Nested objects print through their own toString, followed by the Entity part under
        // @parent.
        return "AcceptInvitationResponseData: {\n" +
                "  attributes=\"" + (attributes != null ? attributes.toString() : "null") + "\",\n" +
                "  relationships=\"" + (relationships != null ? relationships.toString() : "null") + "\",\n" +
                "  @parent = " + super.toString() + "\n" +
                "}";
    }

    // region Parcelable

    AcceptInvitationResponseData(Parcel in) {
        // super(in) must consume the Entity fields first, and then attributes and relationships
        // are read in write order. Reading them before the parent part would misalign every later
        // field.
        super(in);
        attributes = in.readParcelable(getClass().getClassLoader());
        relationships = in.readParcelable(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent is written first, matching the super(in) call in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.attributes, flags);
        dest.writeParcelable(this.relationships, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AcceptInvitationResponseData> CREATOR = new Parcelable.Creator<AcceptInvitationResponseData>() {
        @Override
        public AcceptInvitationResponseData createFromParcel(Parcel source) {
            return new AcceptInvitationResponseData(source);
        }

        @Override
        public AcceptInvitationResponseData[] newArray(int size) {
            return new AcceptInvitationResponseData[size];
        }
    };

    // endregion
}
