/*
 * Carries per-reservation metadata on top of Meta: two detail URLs and five nullable flags for
 * check-in, check-out, due status and assignment, which Gson maps from snake_case JSON keys. The
 * Parcel constructor must read the fields in exactly the order writeToParcel writes them, parent
 * fields first. Otherwise later values land in the wrong fields.
 */
package com.allatro.api.v1;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ReservationMeta extends Meta implements android.os.Parcelable {

    @SerializedName("folio_details_url")
    private String folioDetailsUrl;

    @SerializedName("reservation_details_url")
    private String reservationDetailsUrl;

    /**
     * The flags are Boolean rather than boolean, so a key missing from the JSON stays null and
     * callers can tell it apart from false. Unboxing a null getter result throws
     * NullPointerException.
     */
    @SerializedName("can_check_in")
    private Boolean canCheckIn;

    @SerializedName("can_check_out")
    private Boolean canCheckOut;

    @SerializedName("is_due_in")
    private Boolean isDueIn;

    @SerializedName("is_due_out")
    private Boolean isDueOut;

    @SerializedName("is_assigned")
    private Boolean isAssigned;

    public ReservationMeta() {
    }

    public String getFolioDetailsUrl() {
        return this.folioDetailsUrl;
    }

    public void setFolioDetailsUrl(String folioDetailsUrl) {
        this.folioDetailsUrl = folioDetailsUrl;
    }

    public String getReservationDetailsUrl() {
        return this.reservationDetailsUrl;
    }

    public void setReservationDetailsUrl(String reservationDetailsUrl) {
        this.reservationDetailsUrl = reservationDetailsUrl;
    }

    public Boolean getCanCheckIn() {
        return this.canCheckIn;
    }

    public void setCanCheckIn(Boolean canCheckIn) {
        this.canCheckIn = canCheckIn;
    }

    public Boolean getCanCheckOut() {
        return this.canCheckOut;
    }

    public void setCanCheckOut(Boolean canCheckOut) {
        this.canCheckOut = canCheckOut;
    }

    public Boolean getIsDueIn() {
        return this.isDueIn;
    }

    public void setIsDueIn(Boolean isDueIn) {
        this.isDueIn = isDueIn;
    }

    public Boolean getIsDueOut() {
        return this.isDueOut;
    }

    public void setIsDueOut(Boolean isDueOut) {
        this.isDueOut = isDueOut;
    }

    public Boolean getIsAssigned() {
        return this.isAssigned;
    }

    public void setIsAssigned(Boolean isAssigned) {
        this.isAssigned = isAssigned;
    }

    @Override
    public String toString() {
        return "ReservationMeta: {\n" +
            "  folioDetailsUrl=\"" + folioDetailsUrl + "\",\n" +
            "  reservationDetailsUrl=\"" + reservationDetailsUrl + "\",\n" +
            "  canCheckIn=\"" + canCheckIn + "\",\n" +
            "  canCheckOut=\"" + canCheckOut + "\",\n" +
            "  isDueIn=\"" + isDueIn + "\",\n" +
            "  isDueOut=\"" + isDueOut + "\",\n" +
            "  isAssigned=\"" + isAssigned + "\",\n" +
            "  @parent = " + super.toString() +
            "\n}";
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The super call must come first, because the Parcel constructor calls super(in) before it
     * reads this class's own fields.
     */
    public void writeToParcel(android.os.Parcel _out, int flags) {
        super.writeToParcel(_out, flags);
        _out.writeString(folioDetailsUrl);
        _out.writeString(reservationDetailsUrl);
        // writeValue writes a type tag before the value, so a null Boolean is recorded as null
        // rather than being forced to false.
        _out.writeValue(canCheckIn);
        _out.writeValue(canCheckOut);
        _out.writeValue(isDueIn);
        _out.writeValue(isDueOut);
        _out.writeValue(isAssigned);
    }

    /**
     * Android looks up this public static field by name to rebuild instances from a Parcel.
     * newArray returns an array of nulls for the caller to fill.
     */
    public static final Parcelable.Creator<ReservationMeta> CREATOR =
        new Parcelable.Creator<ReservationMeta>() {
            public ReservationMeta createFromParcel(android.os.Parcel in) {
                return new ReservationMeta(in);
            }

            public ReservationMeta[] newArray(int size) {
                return new ReservationMeta[size];
            }
        };

    /**
     * Reads in write order: two strings, then five tagged values cast back to Boolean. A null tag
     * gives null.
     */
    ReservationMeta(android.os.Parcel in) {
        super(in);
        this.folioDetailsUrl = in.readString();
        this.reservationDetailsUrl = in.readString();
        this.canCheckIn = (Boolean) in.readValue(getClass().getClassLoader());
        this.canCheckOut = (Boolean) in.readValue(getClass().getClassLoader());
        this.isDueIn = (Boolean) in.readValue(getClass().getClassLoader());
        this.isDueOut = (Boolean) in.readValue(getClass().getClassLoader());
        this.isAssigned = (Boolean) in.readValue(getClass().getClassLoader());
    }
}
