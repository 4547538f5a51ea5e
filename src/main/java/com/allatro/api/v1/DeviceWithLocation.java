/*
 * Extends DeviceDetails with an array of LocationData under the JSON key "included", and appends
 * that array to the parcel after everything DeviceDetails writes.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class DeviceWithLocation extends DeviceDetails implements Parcelable
{
  @SerializedName("included")
  private LocationData[] included;


  public DeviceWithLocation()
  {
  }


  DeviceWithLocation(Parcel source)
  {
    // DeviceDetails reads the meta part and the device data first; the included array follows,
    // matching writeToParcel.
    super(source);

    {
      // Copies the Parcelable[] into a typed LocationData[] entry by entry, since a direct cast of
      // the array would fail; null stays null.
      Parcelable[] temp = source.readParcelableArray(getClass().getClassLoader());
      if (temp != null)
      {
        included = new LocationData[temp.length];
        for (int i = 0; i < temp.length; i++)
          included[i] = (LocationData) temp[i];
      }
    }
  }


  public LocationData[] getIncluded()
  {
    return included;
  }

  public void setIncluded(LocationData[] included)
  {
    this.included = included;
  }


  @Override
  public String toString()
  {
    // Prints included first, then the DeviceDetails string nested under @parent.
    return "DeviceWithLocation: {"
      + "\n  included=\"" + (included != null ? Arrays.deepToString(included) : "null") + "\""
      + ",\n  @parent = " + super.toString() + "\n"
      + "}";
  }


  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    super.writeToParcel(dest, flags);

    dest.writeParcelableArray(included, flags);
  }

  public static final Parcelable.Creator<DeviceWithLocation> CREATOR = new Parcelable.Creator<DeviceWithLocation>()
  {
    @Override
    public DeviceWithLocation createFromParcel(Parcel source)
    {
      return new DeviceWithLocation(source);
    }

    @Override
    public DeviceWithLocation[] newArray(int size)
    {
      return new DeviceWithLocation[size];
    }
  };
}
