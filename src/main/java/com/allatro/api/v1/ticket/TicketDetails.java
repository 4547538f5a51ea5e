/*
 * Holds the details of a ticket: type, source, affiliate, reservation id, confirmation number and
 * state, room, floor, guest name and a notify flag, each bound to a JSON key by Gson. It is
 * Parcelable. It writes nine strings and then the flag as an int, and the Parcel constructor reads
 * them back in exactly that order because the parcel stores no field names. TicketDetailsRequest
 * extends it and parcels its own fields after this block, so changing the field order or count
 * here alters the layout that subclass reads.
 */
package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * <b>details</b> of the ticket
 * <br>
 * <h1>Ticket Details</h1>
 */
public class TicketDetails implements Parcelable {

    @SerializedName("type")
    private String type;

    @SerializedName("source")
    private String source;

    @SerializedName("affiliate_id")
    private String affiliateId;

    @SerializedName("reservation_id")
    private String reservationId;

    @SerializedName("confirmation_num")
    private String confirmationNum;

    @SerializedName("reservation_state")
    private String reservationState;

    @SerializedName("room")
    private String room;

    @SerializedName("floor")
    private String floor;

    @SerializedName("guest_name")
    private String guestName;

    /**
     * A primitive, so it stays false when the JSON lacks "notify" or the default constructor is
     * used, and it is parcelled as 1 or 0.
     */
    @SerializedName("notify")
    private boolean notify;

    /**
     * Default constructor.
     */
    public TicketDetails() {

    }

    /**
     * Parcelable constructor.
     * @param in Parcel in.
     */
    TicketDetails(Parcel in) {
        // Reads nine strings in the order writeToParcel writes them, from type through guestName;
        // a missed or extra read shifts every later value.
        this.type = in.readString();
        this.source = in.readString();
        this.affiliateId = in.readString();
        this.reservationId = in.readString();
        this.confirmationNum = in.readString();
        this.reservationState = in.readString();
        this.room = in.readString();
        this.floor = in.readString();
        this.guestName = in.readString();
        // Only 1 reads as true and any other int gives false; for example, a written 0 restores
        // notify as false.
        this.notify = in.readInt() == 1;
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getReservationId() {
        return reservationId;
    }

    public void setReservationId(String reservationId) {
        this.reservationId = reservationId;
    }

    public String getConfirmationNum() {
        return confirmationNum;
    }

    public void setConfirmationNum(String confirmationNum) {
        this.confirmationNum = confirmationNum;
    }

    public String getReservationState() {
        return reservationState;
    }

    public void setReservationState(String reservationState) {
        this.reservationState = reservationState;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getGuestName() {
        return guestName;
    }

    public void setGuestName(String guestName) {
        this.guestName = guestName;
    }

    public boolean getNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    @Override
    public String toString() {
        // Concatenation prints null strings as the word null, so no null checks are needed here.
        return "TicketDetails: {" + '\n' +
                "  type=\"" + type + "\"," + '\n' +
                "  source=\"" + source + "\"," + '\n' +
                "  affiliateId=\"" + affiliateId + "\"," + '\n' +
                "  reservationId=\"" + reservationId + "\"," + '\n' +
                "  confirmationNum=\"" + confirmationNum + "\"," + '\n' +
                "  reservationState=\"" + reservationState + "\"," + '\n' +
                "  room=\"" + room + "\"," + '\n' +
                "  floor=\"" + floor + "\"," + '\n' +
                "  guestName=\"" + guestName + "\"," + '\n' +
                "  notify=\"" + notify + "\"" + '\n' +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings go first in declaration order and the flag goes last; the Parcel constructor
        // mirrors this, and the subclass appends its fields after it.
        dest.writeString(type);
        dest.writeString(source);
        dest.writeString(affiliateId);
        dest.writeString(reservationId);
        dest.writeString(confirmationNum);
        dest.writeString(reservationState);
        dest.writeString(room);
        dest.writeString(floor);
        dest.writeString(guestName);
        // The flag is written as an int, 1 for true and 0 for false, which the constructor turns
        // back into a boolean with == 1.
        dest.writeInt(notify ? 1 : 0);
    }

    public static final Creator<TicketDetails> CREATOR = new Creator<TicketDetails>() {
        @Override
        public TicketDetails createFromParcel(Parcel in) {
            return new TicketDetails(in);
        }

        @Override
        public TicketDetails[] newArray(int size) {
            return new TicketDetails[size];
        }
    };

}
