/*
 * Models a single related entity together with its links and meta, mapped by Gson from links, meta
 * and data, and parcels it for transfer between Android components. Each nested object is written
 * with writeParcelable, which records its class name. The Parcel constructor uses that name to
 * rebuild the exact stored type through that class's CREATOR.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Relation implements Parcelable {

    @SerializedName("links")
    private Links links;

    @SerializedName("meta")
    private Meta meta;

    @SerializedName("data")
    private Entity data;

    public Relation() { }

    Relation(Parcel in) {
        // Reads links, meta and data in the order writeToParcel wrote them; the class loader
        // resolves the recorded class names, and a field written as null reads back as null.
        links = in.readParcelable(getClass().getClassLoader());
        meta = in.readParcelable(getClass().getClassLoader());
        data = in.readParcelable(getClass().getClassLoader());
    }

    public Links getLinks() {
        return links;
    }

    public void setLinks(Links links) {
        this.links = links;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public Entity getData() {
        return data;
    }

    public void setData(Entity data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Null members are shown as null instead of having toString called on them.
        return "Relation: {\n" +
                "  links=\"" + (links == null ? "null" : links.toString()) + "\",\n" +
                "  meta=\"" + (meta == null ? "null" : meta.toString()) + "\",\n" +
                "  data=\"" + (data == null ? "null" : data.toString()) + "\"\n" +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(links, flags);
        dest.writeParcelable(meta, flags);
        dest.writeParcelable(data, flags);
    }

    public static final Creator<Relation> CREATOR = new Creator<Relation>() {
        @Override
        public Relation createFromParcel(Parcel in) {
            return new Relation(in);
        }

        @Override
        public Relation[] newArray(int size) {
            return new Relation[size];
        }
    };

}
