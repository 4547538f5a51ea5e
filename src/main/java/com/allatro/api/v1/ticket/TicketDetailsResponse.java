/*
 * Holds one ticket's details as Gson reads them from JSON, using the serialized name on each
 * field, and carries them between Android components as a Parcelable. A Parcel stores no field
 * names, so the parcel constructor must read the fields in exactly the order writeToParcel writes
 * them, starting with the parent's fields. The enum status travels as its ordinal, the body as a
 * Parcelable array, Instants through writeValue, and the boolean as an int. CREATOR is the entry
 * point Android uses to rebuild an instance from a parcel.
 */
package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

import org.threeten.bp.Instant;

/**
 * Ticket details response class
 */
public class TicketDetailsResponse extends TicketDetails implements Parcelable {

    /**
     * Parts keep their JSON array order, and a null array stays null through a parcel round trip.
     */
    @SerializedName("body")
    private TicketDetailsPart[] body;

    /**
     * Parcelled by ordinal, with -1 for null, so the order of the TicketStatus constants decides
     * how a written value is read back.
     */
    @SerializedName("status")
    private TicketStatus status;

    /**
     * Gson fills this from either the "_id" or the "id" key, so both JSON forms of the identifier
     * land in this one field.
     */
    @SerializedName(value = "_id", alternate = "id")
    private String id;

    @SerializedName("severity")
    private String severity;

    @SerializedName("label")
    private String label;

    @SerializedName("delivery")
    private Instant delivery;

    /**
     * Parcelled as the int 1 or 0.
     */
    @SerializedName("is_immediate")
    private boolean isImmediate;

    @SerializedName("_links")
    private LinkData links;

    @SerializedName("assigned")
    private String assigned;

    @SerializedName("channel")
    private String channel;

    @SerializedName("rating")
    private int rating;

    @SerializedName("timestamp")
    private long timestamp;

    @SerializedName("pos_order_id")
    private String posOrderId;

    @SerializedName("external_id")
    private String externalId;

    @SerializedName("provider_type")
    private String providerType;

    @SerializedName("_error")
    private Error error;

    /**
     * Leaves every field at its default until Gson or the setters fill it, and Gson can create
     * instances through this no-arg constructor.
     */
    public TicketDetailsResponse() {
        super();
    }

    /**
     * Parcelable constructor
     */
    TicketDetailsResponse(Parcel in) {
        // Reads the parent's fields first because writeToParcel writes them first, and every read
        // below must match the type and position of its write.
        super(in);
        // readParcelableArray returns an array whose runtime type is Parcelable[], not
        // TicketDetailsPart[], so each element is cast into a new typed array one by one instead
        // of casting the whole array.
        Parcelable[] bodyP = in.readParcelableArray(getClass().getClassLoader());
        if (bodyP == null) body = null;
        else {
            body = new TicketDetailsPart[bodyP.length];
            for (int i = 0; i < bodyP.length; ++i) body[i] = (TicketDetailsPart) bodyP[i];
        }
        int statusOrdinal = in.readInt();
        // A stored -1 means the status was null, and any other value indexes values(); for
        // example, 5 gives RESOLVED, the sixth constant.
        status = statusOrdinal == -1 ? null : TicketStatus.values()[statusOrdinal];
        this.id = in.readString();
        this.severity = in.readString();
        this.label = in.readString();
        // writeValue chose its encoding from the Instant's runtime type, so readValue rebuilds an
        // Instant and the cast holds, while a written null reads back as null.
        delivery = (Instant) in.readValue(getClass().getClassLoader());
        // Only 1 maps to true, which is the value writeToParcel writes for true.
        isImmediate = in.readInt() == 1;
        // Passing this class's loader lets the Parcel find the nested Parcelable class when it
        // reads it back.
        links = in.readParcelable(getClass().getClassLoader());
        this.assigned = in.readString();
        this.channel = in.readString();
        rating = in.readInt();
        timestamp = in.readLong();
        posOrderId = in.readString();
        externalId = in.readString();
        providerType = in.readString();
        error = in.readParcelable(getClass().getClassLoader());
    }

    /**
     * Returns the stored array itself, so changes a caller makes to its elements show in this
     * object.
     */
    public TicketDetailsPart[] getBody() {
        return body;
    }

    public void setBody(TicketDetailsPart[] body) {
        this.body = body;
    }

    public TicketStatus getStatus() {
        return status;
    }

    public void setStatus(TicketStatus status) {
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSeverity() {
        return severity;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Instant getDelivery() {
        return delivery;
    }

    public void setDelivery(Instant delivery) {
        this.delivery = delivery;
    }

    public boolean getIsImmediate() {
        return isImmediate;
    }

    public void setIsImmediate(boolean isImmediate) {
        this.isImmediate = isImmediate;
    }

    public LinkData getLinks() {
        return links;
    }

    public void setLinks(LinkData links) {
        this.links = links;
    }

    public String getAssigned() {
        return assigned;
    }

    public void setAssigned(String assigned) {
        this.assigned = assigned;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getPosOrderId() {
        return posOrderId;
    }

    public void setPosOrderId(String posOrderId) {
        this.posOrderId = posOrderId;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getProviderType() {
        return providerType;
    }

    public void setProviderType(String providerType) {
        this.providerType = providerType;
    }

    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }

    @Override
    public String toString() {
        // Builds a multi-line listing with every value in quotes, expands body through
        // deepToString, and ends with the parent's own toString under "@parent".
        return "TicketDetailsResponse: {\n" +
                "  body=\"" + ((body != null) ? Arrays.deepToString(body) : "null")
                               + "\",\n" +
                "  status=\"" + status
                               + "\",\n" +
                "  id=\"" + id
                               + "\",\n" +
                "  severity=\"" + severity
                               + "\",\n" +
                "  label=\"" + label
                               + "\",\n" +
                "  delivery=\"" + delivery
                               + "\",\n" +
                "  isImmediate=\"" + isImmediate
                               + "\",\n" +
                "  links=\"" + ((links != null) ? links.toString() : "null")
                               + "\",\n" +
                "  assigned=\"" + assigned
                               + "\",\n" +
                "  channel=\"" + channel
                               + "\",\n" +
                "  rating=\"" + rating
                               + "\",\n" +
                "  timestamp=\"" + timestamp
                               + "\",\n" +
                "  posOrderId=\"" + posOrderId
                               + "\",\n" +
                "  externalId=\"" + externalId
                               + "\",\n" +
                "  providerType=\"" + providerType
                               + "\",\n" +
                "  error=\"" + ((error != null) ? error.toString() : "null")
                               + "\",\n" +
                "  @parent = " + super.toString()
                               + "\n}";
    }

    @Override
    public int describeContents() {
        // 0 means no special contents, such as file descriptors, are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields must go first, because the parcel constructor calls super(in) before
        // reading anything of its own.
        super.writeToParcel(dest, flags);
        dest.writeParcelableArray(body, flags);
        // For example, RESOLVED writes 5 and null writes -1, a value no ordinal can take.
        dest.writeInt((status == null) ? -1 : status.ordinal());
        dest.writeString(id);
        dest.writeString(severity);
        dest.writeString(label);
        dest.writeValue(delivery);
        dest.writeInt(isImmediate ? 1 : 0);
        dest.writeParcelable(links, flags);
        dest.writeString(assigned);
        dest.writeString(channel);
        dest.writeInt(rating);
        dest.writeLong(timestamp);
        dest.writeString(posOrderId);
        dest.writeString(externalId);
        dest.writeString(providerType);
        // This is the last write, so it must stay the last read in the parcel constructor.
        dest.writeParcelable(error, flags);
    }

    /**
     * Android looks up this public static field by name to unparcel the class; createFromParcel
     * delegates to the parcel constructor, and newArray makes typed arrays of the requested size.
     */
    public static final Parcelable.Creator<TicketDetailsResponse> CREATOR = new Parcelable.Creator<TicketDetailsResponse>() {
        @Override
        public TicketDetailsResponse createFromParcel(Parcel in) {
            return new TicketDetailsResponse(in);
        }

        @Override
        public TicketDetailsResponse[] newArray(int size) {
            return new TicketDetailsResponse[size];
        }
    };
}
