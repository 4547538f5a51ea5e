/*
 * Extends Entity with a reservation's attributes, relationships and meta, which Gson maps from the
 * keys of the same names, and parcels the whole object. The Entity part always goes first:
 * writeToParcel calls super.writeToParcel before writing its own fields, and the Parcel
 * constructor calls super(in) before reading them. That shared order keeps both layers aligned in
 * the stream.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ReservationData extends Entity implements Parcelable {

    @SerializedName("attributes")
    private Reservation attributes;

    @SerializedName("relationships")
    private ReservationRelations relationships;

    @SerializedName("meta")
    private ReservationMeta meta;

    public ReservationData() { }

    ReservationData(Parcel in) {
        // Must come first so the Entity fields are consumed before attributes, mirroring
        // writeToParcel.
        super(in);

        attributes = in.readParcelable(getClass().getClassLoader());
        relationships = in.readParcelable(getClass().getClassLoader());
        meta = in.readParcelable(getClass().getClassLoader());
    }

    public Reservation getAttributes() {
        return attributes;
    }

    public void setAttributes(Reservation attributes) {
        this.attributes = attributes;
    }

    public ReservationRelations getRelationships() {
        return relationships;
    }

    public void setRelationships(ReservationRelations relationships) {
        this.relationships = relationships;
    }

    public ReservationMeta getMeta() {
        return meta;
    }

    public void setMeta(ReservationMeta meta) {
        this.meta = meta;
    }

    @Override
    public String toString() {
        // Prints this class's own fields, then nests the Entity text after @parent.
        return "ReservationData: {\n" +
                "  attributes=\"" + (attributes == null ? "null" : attributes.toString()) + "\",\n" +
                "  relationships=\"" + (relationships == null ? "null" : relationships.toString()) + "\",\n" +
                "  meta=\"" + (meta == null ? "null" : meta.toString()) + "\",\n" +
                "  @parent = " + super.toString() + "\n" +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeParcelable(attributes, flags);
        dest.writeParcelable(relationships, flags);
        dest.writeParcelable(meta, flags);
    }

    /**
     * Android finds the creator through this static field on the class named in the Parcel, so
     * each Parcelable subclass needs its own CREATOR to be rebuilt as itself.
     */
    public static final Creator<ReservationData> CREATOR = new Creator<ReservationData>() {
        @Override
        public ReservationData createFromParcel(Parcel in) {
            return new ReservationData(in);
        }

        @Override
        public ReservationData[] newArray(int size) {
            return new ReservationData[size];
        }
    };

}
