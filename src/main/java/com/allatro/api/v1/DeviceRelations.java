/*
 * Groups a device's links to its affiliate, location, device type, user and active reservations,
 * each bound to its JSON key, and parcels them. Four links are single Relation values and active
 * reservations is a RelationList. All five travel by writeParcelable in a fixed order that the
 * Parcel constructor repeats, so adding or moving a link means changing both places the same way.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DeviceRelations implements Parcelable
{
  @SerializedName("affiliate")
  private Relation affiliate;

  @SerializedName("location")
  private Relation location;

  /**
   * Shares the JSON key device_type with the enum field on Device, but here it is a Relation
   * inside the relationships object, not the enum.
   */
  @SerializedName("device_type")
  private Relation deviceType;

  @SerializedName("active_reservations")
  private RelationList activeReservations;

  @SerializedName("user")
  private Relation user;


  public DeviceRelations()
  {
  }


  DeviceRelations(Parcel source)
  {
    // Reads the five links in the order affiliate, location, device type, active reservations,
    // user; each may be null if writeParcelable wrote null.
    affiliate = source.readParcelable(getClass().getClassLoader());
    location = source.readParcelable(getClass().getClassLoader());
    deviceType = source.readParcelable(getClass().getClassLoader());
    activeReservations = source.readParcelable(getClass().getClassLoader());
    user = source.readParcelable(getClass().getClassLoader());
  }


  public Relation getAffiliate()
  {
    return affiliate;
  }

  public void setAffiliate(Relation affiliate)
  {
    this.affiliate = affiliate;
  }


  public Relation getLocation()
  {
    return location;
  }

  public void setLocation(Relation location)
  {
    this.location = location;
  }


  public Relation getDeviceType()
  {
    return deviceType;
  }

  public void setDeviceType(Relation deviceType)
  {
    this.deviceType = deviceType;
  }


  public RelationList getActiveReservations()
  {
    return activeReservations;
  }

  public void setActiveReservations(RelationList activeReservations)
  {
    this.activeReservations = activeReservations;
  }


  public Relation getUser()
  {
    return user;
  }

  public void setUser(Relation user)
  {
    this.user = user;
  }


  @Override
  public String toString()
  {
    // Prints each link through its own toString, or as null when absent.
    return "DeviceRelations: {"
      + "\n  affiliate=\"" + (affiliate != null ? affiliate.toString() : "null") + "\""
      + ",\n  location=\"" + (location != null ? location.toString() : "null") + "\""
      + ",\n  deviceType=\"" + (deviceType != null ? deviceType.toString() : "null") + "\""
      + ",\n  activeReservations=\"" + (activeReservations != null ? activeReservations.toString() : "null") + "\""
      + ",\n  user=\"" + (user != null ? user.toString() : "null") + "\""
      + "\n}";
  }


  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    // writeParcelable writes each link's class name before its content, so the reader finds the
    // Relation or RelationList CREATOR by name.
    dest.writeParcelable(affiliate, flags);
    dest.writeParcelable(location, flags);
    dest.writeParcelable(deviceType, flags);
    dest.writeParcelable(activeReservations, flags);
    dest.writeParcelable(user, flags);
  }

  public static final Parcelable.Creator<DeviceRelations> CREATOR = new Parcelable.Creator<DeviceRelations>()
  {
    @Override
    public DeviceRelations createFromParcel(Parcel source)
    {
      return new DeviceRelations(source);
    }

    @Override
    public DeviceRelations[] newArray(int size)
    {
      return new DeviceRelations[size];
    }
  };
}
