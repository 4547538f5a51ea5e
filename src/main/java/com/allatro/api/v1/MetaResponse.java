/*
 * Adds the "links" and "meta" objects of a JSON response to the fields of ErrorableMetaResponse,
 * and is the parent of the response models that carry data. writeToParcel runs the parent's write
 * first, then links and meta. Every subclass that calls super first therefore finds these fields
 * at the start of its parcel, in the order the Parcel constructor reads them.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MetaResponse extends ErrorableMetaResponse implements Parcelable {
    @SerializedName("links")
    private Links links;

    @SerializedName("meta")
    private Meta meta;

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

    @Override
    public String toString() {
        String file = "";
        file += "MetaResponse: {\n";
        file += "  links=\"" + (links != null ? links.toString() : "null") + "\",\n";
        file += "  meta=\"" + (meta != null ? meta.toString() : "null") + "\",\n";
        file += "  @parent = " + super.toString() + "\n";
        file += "}";
        return file;
    }

    public MetaResponse() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeParcelable(links, flags);
        out.writeParcelable(meta, flags);
    }

    MetaResponse(Parcel in) {
        // The parent constructor has to consume its fields before links and meta are read, or each
        // read would start at the wrong position.
        super(in);
        links = (Links) in.readParcelable(getClass().getClassLoader());
        meta = (Meta) in.readParcelable(getClass().getClassLoader());
    }

    public static final Parcelable.Creator<MetaResponse> CREATOR = new Parcelable.Creator<MetaResponse>() {
        public MetaResponse createFromParcel(Parcel in) {
            return new MetaResponse(in);
        }

        @Override
        public MetaResponse[] newArray(int size) {
            return new MetaResponse[size];
        }
    };
}
