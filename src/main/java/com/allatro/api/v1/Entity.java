/*
 * Stores a resource's JSON:API id and type and parcels them as two strings. Subclasses that call
 * super(in) and super.writeToParcel before their own fields get this pair at the head of their
 * Parcels. Setters let code build an identifier by hand.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * JSON:API resource identity (id and type) that every *Data wrapper extends; the Parcel holds id, then type.
 */
public class Entity implements Parcelable {
    @SerializedName("id")
    private String id;

    @SerializedName("type")
    private String type;

    public Entity() {
    }

    protected Entity(Parcel in) {
        id = in.readString();
        type = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "Entity: {\n" +
                "  id=\"" + id + "\",\n" +
                "  type=\"" + type + "\",\n" +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
    }

    /**
     * Builds a plain Entity. A subclass needs its own CREATOR, since writeParcelable records the
     * runtime class and readParcelable looks up the field on that class.
     */
    public static final Creator<Entity> CREATOR = new Creator<Entity>() {
        @Override
        public Entity createFromParcel(Parcel in) {
            return new Entity(in);
        }

        @Override
        public Entity[] newArray(int size) {
            return new Entity[size];
        }
    };
}
