/*
 * Represents one invitation as an entity carrying its attributes and relations on top of the
 * inherited entity fields. Parcel writing puts the parent's fields first and then the attributes
 * and relationships, and the Parcel constructor calls super(in) before reading the two nested
 * objects so each read lines up with its write.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class InvitationData extends Entity implements Parcelable
{
    /**
     * The attributes for the invitation
     */
    @SerializedName("attributes")
    private Invitation attributes;

    /**
     * The relationships for the invite.
     */
    @SerializedName("relationships")
    private InvitationRelations relationships;

    public InvitationData() {}

    public Invitation getAttributes() {
        return attributes;
    }

    public void setAttributes(final Invitation attributes) {
        this.attributes = attributes;
    }

    public InvitationRelations getRelationships() {
        return relationships;
    }

    public void setRelationships(final InvitationRelations relationships) {
        this.relationships = relationships;
    }

    @Override
    public String toString() {
        // Each nested object prints through its own toString, or as the word null when absent, and
        // the parent's text is appended last.
        return "InvitationData: {\n" +
                "  attributes=\"" + ((attributes != null) ? attributes.toString() : "null") + "\",\n" +
                "  relationships=\"" + ((relationships != null) ? relationships.toString() : "null") + "\",\n" +
                "  @parent = " + super.toString() + '\n' +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.attributes, flags);
        dest.writeParcelable(this.relationships, flags);
    }

    InvitationData(Parcel in) {
        super(in);
        // Attributes are read before relationships, matching writeToParcel; reading them in the
        // other order would try to rebuild each from the other's bytes.
        this.attributes = in.readParcelable(getClass().getClassLoader());
        this.relationships = in.readParcelable(getClass().getClassLoader());
    }

    /**
     * Android locates this static field by name to recreate the object from a Parcel.
     */
    public static final Parcelable.Creator<InvitationData> CREATOR
            = new Parcelable.Creator<InvitationData>() {
        public InvitationData createFromParcel(Parcel in) {
            return new InvitationData(in);
        }

        public InvitationData[] newArray(int size) {
            return new InvitationData[size];
        }
    };
}
