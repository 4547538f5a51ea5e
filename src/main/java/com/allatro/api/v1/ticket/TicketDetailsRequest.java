/*
 * Extends the ticket details with a free-form body and the acting user with a full name, all bound
 * to JSON keys by Gson. When parcelling, the parent's fields go first through super.writeToParcel
 * and super(in). They are followed by body, actingUser and actingUserFullName in that order.
 */
package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * <h1>Ticket Details Request</h1>
 * Ticket Details Request model.
 */
public class TicketDetailsRequest extends TicketDetails implements Parcelable {

    /**
     * Typed as Object, so Gson fills it from whatever JSON sits under "body". Parcelling it with
     * writeValue requires a type that Parcel can write.
     */
    @SerializedName("body")
    private Object body;

    @SerializedName("acting_user")
    private String actingUser;

    @SerializedName("acting_user_full_name")
    private String actingUserFullName;

    /**
     * Default constructor.
     */
    public TicketDetailsRequest() {

    }

    /**
     * Parcelable constructor.
     * @param in Parcel in.
     */
    TicketDetailsRequest(Parcel in) {
        super(in);
        // readValue returns the body as whatever type its tag names, with no cast because the
        // field is Object.
        this.body = in.readValue(getClass().getClassLoader());
        this.actingUser = in.readString();
        this.actingUserFullName = in.readString();
    }


    public Object getBody() {
        return body;
    }

    public void setBody(Object body) {
        this.body = body;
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
        return "TicketDetailsRequest: {" + '\n' +
                "  body=\"" + body + "\"," + '\n' +
                "  actingUser=\"" + actingUser + "\"," + '\n' +
                "  actingUserFullName=\"" + actingUserFullName + "\"," + '\n' +
                "  @parent = " + super.toString() + '\n' +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent block must be written first because the Parcel constructor calls super(in)
        // before reading these three fields.
        super.writeToParcel(dest, flags);
        dest.writeValue(body);
        dest.writeString(actingUser);
        dest.writeString(actingUserFullName);
    }

    public static final Creator<TicketDetailsRequest> CREATOR = new Creator<TicketDetailsRequest>() {
        @Override
        public TicketDetailsRequest createFromParcel(Parcel in) {
            return new TicketDetailsRequest(in);
        }

        @Override
        public TicketDetailsRequest[] newArray(int size) {
            return new TicketDetailsRequest[size];
        }
    };

}
