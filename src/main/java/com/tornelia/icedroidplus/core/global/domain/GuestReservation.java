/*
 * A plain holder of the string fields that identify a guest's reservation at login, with no
 * behaviour or checks.
 */
package com.tornelia.icedroidplus.core.global.domain;

/**
 * A guest's reservation, as the guest identifies it when logging in by reservation.
 */
public class GuestReservation {
    public String mGNR;
    public String mReservationId;
    public String mFirstName;
    public String mLastName;
    public String mCheckIn;
    public String mCheckOut;
    public String mAccessCode;
}
