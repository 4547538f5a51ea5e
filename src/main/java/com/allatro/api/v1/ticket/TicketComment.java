/*
 * Extends the comment request fields with a creation time, an update time and an id, mapped by
 * Gson and parcelled after the parent's fields. The Parcel constructor calls super(in) first and
 * writeToParcel calls super.writeToParcel first, so both sides process the parent block before the
 * three added fields; changing either order misaligns every later read.
 */
package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.threeten.bp.Instant;

/**
 * <h1>Ticket Comment</h1>
 * Ticket Comment Response model.
 */
public class TicketComment extends TicketCommentRequest implements Parcelable {

    @SerializedName("_created")
    private Instant created;

    @SerializedName("_updated")
    private Instant updated;

    /**
     * Gson accepts either "_id" or "id" when reading and uses "_id" when writing.
     */
    @SerializedName(value = "_id", alternate = "id")
    private String id;

    /**
     * Default constructor.
     */
    public TicketComment() {

    }

    /**
     * Parcelable constructor.
     * @param in Parcel in.
     */
    TicketComment(Parcel in) {
        super(in);
        // readValue relies on the type tag that writeValue stored, so a null Instant reads back as
        // null; created must be read before updated to match the write order.
        this.created = (Instant) in.readValue(getClass().getClassLoader());
        this.updated = (Instant) in.readValue(getClass().getClassLoader());
        this.id = in.readString();
    }


    public Instant getCreated() {
        return created;
    }

    public void setCreated(Instant created) {
        this.created = created;
    }

    public Instant getUpdated() {
        return updated;
    }

    public void setUpdated(Instant updated) {
        this.updated = updated;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // Lists this class's fields, then nests the parent's toString output after "@parent = ".
        return "TicketComment: {" + '\n' +
                "  created=\"" + created + "\"," + '\n' +
                "  updated=\"" + updated + "\"," + '\n' +
                "  id=\"" + id + "\"," + '\n' +
                "  @parent = " + super.toString() + '\n' +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(created);
        dest.writeValue(updated);
        dest.writeString(id);
    }

    public static final Creator<TicketComment> CREATOR = new Creator<TicketComment>() {
        @Override
        public TicketComment createFromParcel(Parcel in) {
            return new TicketComment(in);
        }

        @Override
        public TicketComment[] newArray(int size) {
            return new TicketComment[size];
        }
    };

}
