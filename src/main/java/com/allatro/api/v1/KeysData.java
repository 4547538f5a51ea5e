/*
 * Forms one key resource as Gson reads it: a type and an id, the Keys attributes, and a
 * KeysRelationships object. It extends Entity and overrides Entity's type and id accessors so they
 * use fields declared here. Parceling writes the Entity part first through super, then the type,
 * id, attributes and relationships, and the Parcel constructor reads them back in that same order.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class KeysData extends Entity implements Parcelable {

    @SerializedName("type")
    private String type;

    @SerializedName("id")
    private String id;

    @SerializedName("attributes")
    private Keys attributes;

    @SerializedName("relationships")
    private KeysRelationships relationships;

    public KeysData() {
    }

    KeysData(Parcel in) {
        // Must come first, because writeToParcel calls super.writeToParcel before it writes this
        // class's fields.
        super(in);
        type = in.readString();
        id = in.readString();
        attributes = in.readParcelable(getClass().getClassLoader());
        relationships = in.readParcelable(getClass().getClassLoader());
    }

    /**
     * Returns the type field declared in this class, which Gson and the Parcel constructor fill.
     */
    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public Keys getAttributes() {
        return attributes;
    }

    public void setAttributes(Keys attributes) {
        this.attributes = attributes;
    }

    public KeysRelationships getRelationships() {
        return relationships;
    }

    public void setRelationships(KeysRelationships relationships) {
        this.relationships = relationships;
    }

    @Override
    public String toString() {
        // Each nested object prints through its own toString, and the parent's text follows under
        // @parent.
        return "KeysData: {\n" +
                "  type=\"" + type + "\",\n" +
                "  id=\"" + id + "\",\n" +
                "  attributes=\"" + (attributes != null ? attributes.toString() : "null") + "\",\n" +
                "  relationships=\"" + (relationships != null ? relationships.toString() : "null") + "\",\n" +
                "  @parent = " + super.toString() + "\n" +
                "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(type);
        dest.writeString(id);
        dest.writeParcelable(attributes, flags);
        dest.writeParcelable(relationships, flags);
    }

    public static final Creator<KeysData> CREATOR = new Creator<KeysData>() {
        @Override
        public KeysData createFromParcel(Parcel in) {
            return new KeysData(in);
        }

        @Override
        public KeysData[] newArray(int size) {
            return new KeysData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
