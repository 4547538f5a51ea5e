/*
 * Models a to-many relation: links and meta plus an array of entities, mapped by Gson and parceled
 * for transfer between Android components. writeToParcel writes the two objects first and the
 * array last, and the Parcel constructor reads them back in that order. On reading, the generic
 * array that Parcel returns is turned into a typed Entity array.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class RelationList implements Parcelable {

    @SerializedName("links")
    private Links links;

    @SerializedName("meta")
    private Meta meta;

    @SerializedName("data")
    private Entity[] data;

    public RelationList() { }

    RelationList(Parcel in) {
        links = in.readParcelable(getClass().getClassLoader());
        meta = in.readParcelable(getClass().getClassLoader());

        // readParcelableArray returns a Parcelable[], which cannot be cast to Entity[] as a whole,
        // so the elements are copied one by one; a null array reads back as null and leaves data
        // null, while an empty array gives a zero-length Entity array.
        Parcelable[] parcelables = in.readParcelableArray(getClass().getClassLoader());
        if (parcelables != null) {
            data = new Entity[parcelables.length];

            // Each element must be an Entity or a subclass of it, or the cast throws
            // ClassCastException.
            for (int i = 0; i < parcelables.length; ++i)
                data[i] = (Entity) parcelables[i];
        }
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

    public Entity[] getData() {
        return data;
    }

    public void setData(Entity[] data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "RelationList: {\n" +
                "  links=\"" + (links == null ? "null" : links.toString()) + "\",\n" +
                "  meta=\"" + (meta == null ? "null" : meta.toString()) + "\",\n" +
                "  data=\"" + (data == null ? "null" : Arrays.deepToString(data)) + "\"\n" +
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
        dest.writeParcelableArray(data, flags);
    }

    public static final Creator<RelationList> CREATOR = new Creator<RelationList>() {
        @Override
        public RelationList createFromParcel(Parcel in) {
            return new RelationList(in);
        }

        @Override
        public RelationList[] newArray(int size) {
            return new RelationList[size];
        }
    };

}
