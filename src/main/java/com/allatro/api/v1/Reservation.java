/*
 * Holds a reservation's guest-facing attributes as Gson maps them, with getters only, and carries
 * them across processes as a Parcelable. Strings are parcelled with writeString. The dates, the
 * state, the meta-field map and the verification flag go through writeValue, which tags each value
 * with its kind, so null stays null and readValue gives back the same kind. The Parcel constructor
 * must read the eleven values in the exact order writeToParcel writes them.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import org.threeten.bp.Instant;
import java.util.Map;

/**
 * Attributes of a reservation as the guest sees it.
 */
public class Reservation implements Parcelable {
    @SerializedName("external_id")
    private String externalId;

    @SerializedName("confirmation_id")
    private String confirmationId;

    /**
     * Check-in time as an Instant; null when the key is absent.
     */
    @SerializedName("checkin_date")
    private Instant checkinDate;

    @SerializedName("checkout_date")
    private Instant checkoutDate;

    @SerializedName("state")
    private ReservationState state;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("middle_name")
    private String middleName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("email")
    private String email;

    /**
     * Maps a field name to a flag; null when the JSON had no meta_fields key.
     */
    @SerializedName("meta_fields")
    private Map<String, Boolean> metaFields;

    /**
     * Boxed so that a missing is_id_verified key stays null, which is distinct from false.
     */
    @SerializedName("is_id_verified")
    private Boolean isIdVerified;

    public Reservation() {
    }

    protected Reservation(Parcel in) {
        externalId = in.readString();
        confirmationId = in.readString();
        checkinDate = (Instant) in.readValue(getClass().getClassLoader());
        checkoutDate = (Instant) in.readValue(getClass().getClassLoader());
        // writeValue picks the encoding from the runtime type of state, and readValue restores it
        // using this class loader; a null state reads back as null.
        state = (ReservationState) in.readValue(getClass().getClassLoader());
        firstName = in.readString();
        middleName = in.readString();
        lastName = in.readString();
        email = in.readString();
        // readValue returns a map of the stored entries. The cast is unchecked, so nothing
        // verifies the entry types at this point; they are whatever writeToParcel wrote.
        metaFields = (Map<String, Boolean>) in.readValue(getClass().getClassLoader());
        isIdVerified = (Boolean) in.readValue(getClass().getClassLoader());
    }

    public String getExternalId() {
        return externalId;
    }

    public String getConfirmationId() {
        return confirmationId;
    }

    public Instant getCheckinDate() {
        return checkinDate;
    }

    public Instant getCheckoutDate() {
        return checkoutDate;
    }

    public ReservationState getState() {
        return state;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public Map<String, Boolean> getMetaFields() {
        return metaFields;
    }

    /**
     * Returns null, true or false; callers must handle null before unboxing.
     */
    public Boolean getIsIdVerified() {
        return isIdVerified;
    }

    @Override
    public String toString() {
        return "Reservation: {\n" +
                "  externalId=\"" + externalId + "\",\n" +
                "  confirmationId=\"" + confirmationId + "\",\n" +
                "  checkinDate=\"" + checkinDate + "\",\n" +
                "  checkoutDate=\"" + checkoutDate + "\",\n" +
                "  state=\"" + state + "\",\n" +
                "  firstName=\"" + firstName + "\",\n" +
                "  middleName=\"" + middleName + "\",\n" +
                "  lastName=\"" + lastName + "\",\n" +
                "  email=\"" + email + "\",\n" +
                "  metaFields=\"" + metaFields + "\",\n" +
                "  isIdVerified=\"" + isIdVerified + "\",\n" +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(externalId);
        dest.writeString(confirmationId);
        dest.writeValue(checkinDate);
        dest.writeValue(checkoutDate);
        dest.writeValue(state);
        dest.writeString(firstName);
        dest.writeString(middleName);
        dest.writeString(lastName);
        dest.writeString(email);
        // Written as a map; readValue later rebuilds it as a map with the same entries, though not
        // necessarily of the same Map class.
        dest.writeValue(metaFields);
        dest.writeValue(isIdVerified);
    }

    public static final Creator<Reservation> CREATOR = new Creator<Reservation>() {
        @Override
        public Reservation createFromParcel(Parcel in) {
            return new Reservation(in);
        }

        @Override
        public Reservation[] newArray(int size) {
            return new Reservation[size];
        }
    };
}
