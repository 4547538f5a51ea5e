/*
 * Carries the fields of a comment for a ticket: the author, text, source, affiliate and service
 * ids, and the acting user with a full name, each mapped to a JSON key by Gson. It is Parcelable.
 * It writes the author as a nested Parcelable and then six strings in a fixed order, which the
 * Parcel constructor reads back in the same order. TicketComment extends it and appends its own
 * fields after this block, so adding or reordering fields here shifts the layout that subclass
 * depends on.
 */
package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * <h1>Ticket Comment</h1>
 * Ticket Comment Request model.
 */
public class TicketCommentRequest implements Parcelable {

    /**
     * Written with writeParcelable, which records the class name, so the reader can rebuild the
     * author or return null when null was written.
     */
    @SerializedName("created_by")
    private CommentAuthor createdBy;

    @SerializedName("text")
    private String text;

    @SerializedName("source")
    private String source;

    @SerializedName("affiliate_id")
    private String affiliateId;

    @SerializedName("service_id")
    private String serviceId;

    @SerializedName("acting_user")
    private String actingUser;

    @SerializedName("acting_user_full_name")
    private String actingUserFullName;

    /**
     * Default constructor.
     */
    public TicketCommentRequest() {

    }

    /**
     * Parcelable constructor.
     * @param in Parcel in.
     */
    TicketCommentRequest(Parcel in) {
        // The class loader passed here is used to find the class named in the parcel for the
        // author.
        this.createdBy = in.readParcelable(getClass().getClassLoader());
        // The strings follow in the same order writeToParcel writes them; readString returns null
        // where null was written.
        this.text = in.readString();
        this.source = in.readString();
        this.affiliateId = in.readString();
        this.serviceId = in.readString();
        this.actingUser = in.readString();
        this.actingUserFullName = in.readString();
    }


    public CommentAuthor getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(CommentAuthor createdBy) {
        this.createdBy = createdBy;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getAffiliateId() {
        return affiliateId;
    }

    public void setAffiliateId(String affiliateId) {
        this.affiliateId = affiliateId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getActingUser() {
        return actingUser;
    }

    public void setActingUser(String actingUser) {
        this.actingUser = actingUser;
    }

    public String getActingUserFullName() {
        return actingUserFullName;
    }

    public void setActingUserFullName(String actingUserFullName) {
        this.actingUserFullName = actingUserFullName;
    }

    @Override
    public String toString() {
        return "TicketCommentRequest: {" + '\n' +
                "  createdBy=\"" + (createdBy != null ? createdBy.toString() : "null") + "\"," + '\n' +
                "  text=\"" + text + "\"," + '\n' +
                "  source=\"" + source + "\"," + '\n' +
                "  affiliateId=\"" + affiliateId + "\"," + '\n' +
                "  serviceId=\"" + serviceId + "\"," + '\n' +
                "  actingUser=\"" + actingUser + "\"," + '\n' +
                "  actingUserFullName=\"" + actingUserFullName + "\"" + '\n' +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The author goes first, ahead of the strings, matching the first read in the Parcel
        // constructor.
        dest.writeParcelable(createdBy, flags);
        dest.writeString(text);
        dest.writeString(source);
        dest.writeString(affiliateId);
        dest.writeString(serviceId);
        dest.writeString(actingUser);
        dest.writeString(actingUserFullName);
    }

    public static final Creator<TicketCommentRequest> CREATOR = new Creator<TicketCommentRequest>() {
        @Override
        public TicketCommentRequest createFromParcel(Parcel in) {
            return new TicketCommentRequest(in);
        }

        @Override
        public TicketCommentRequest[] newArray(int size) {
            return new TicketCommentRequest[size];
        }
    };

}
