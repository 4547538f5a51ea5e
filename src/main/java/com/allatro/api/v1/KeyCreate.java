package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * Client-side key creation.
 * <p>
 * Payload type: key-create
 */
@SuppressWarnings("all")
public class KeyCreate extends KeysAppInstall implements Parcelable {

  /**
   * Locations to create key for.
   */
  @SerializedName("locations")
  private Entity[] locations ;

  /**
   * Reservation the key belongs to.
   */
  @SerializedName("reservation")
  private Entity reservation ;


  /**
   * KeyCreate constructor.
   */
  public KeyCreate() { }


  /**
   * Gets locations to create key for.
   *
   * @return Value for locations to create key for.
   */
  public Entity[] getLocations() {
    return locations;
  }

  /**
   * Sets locations to create key for.
   *
   * @param locations1 Value for locations to create key for.
   */
  public void setLocations(Entity[] locations1) {
    locations = locations1;
  }

  /**
   * Gets the reservation.
   *
   * @return Value for the reservation.
   */
  public Entity getReservation() {
    return reservation;
  }

  /**
   * Sets the reservation.
   *
   * @param reservation1 Value for the reservation.
   */
  public void setReservation(Entity reservation1) {
    reservation = reservation1;
  }

  /**
   * Returns the string describing the entity.
   *
   * @return The entity's string representation.
   */
  @Override
  public String toString() {
    StringBuilder b = new StringBuilder();
    b.append("KeyCreate: {").append('\n');
    b.append("  locations=").append("\"");
    b.append(locations != null ? Arrays.deepToString(locations) : "null").append("\"");
    b.append(',').append('\n');
    b.append("  reservation=").append("\"");
    b.append(reservation != null ? reservation.toString() : "null").append("\"");
    b.append(',').append('\n');
    b.append("  @parent = ").append(super.toString()).append('\n');
    b.append('}');
    return b.toString();
  }


  /**
   * Parcel constructor.
   */
  KeyCreate(Parcel in) {
    // The parent's fields come first in the parcel, so super(in) must run before these reads.
    super(in);
    // A null array stays null rather than becoming empty; each element is cast to Entity, which
    // fails if a different type was written.
    Parcelable[] tmpLocations = in.readParcelableArray(getClass().getClassLoader());
    if (tmpLocations != null) {
      locations = new Entity[tmpLocations.length];
      for (int i = 0; i < tmpLocations.length; i++) {
        locations[i] = (Entity) tmpLocations[i];
      }
    }
    reservation = in.readParcelable(getClass().getClassLoader());
  }

  public static final Creator<KeyCreate> CREATOR = new Creator<KeyCreate>() {
    @Override
    public KeyCreate createFromParcel(Parcel in) {
      return new KeyCreate(in);
    }

    @Override
    public KeyCreate[] newArray(int size) {
      return new KeyCreate[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The parent writes first, mirroring the read order in the Parcel constructor.
    super.writeToParcel(dest, flags);
    dest.writeParcelableArray(locations, flags);
    dest.writeParcelable(reservation, flags);
  }
}
