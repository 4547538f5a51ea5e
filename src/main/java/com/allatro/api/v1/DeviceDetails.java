/*
 * Wraps one DeviceData under the JSON key "data" together with what MetaResponse adds, and parcels
 * the parent's part ahead of the data. It is the result type of DeviceCreator.createDevice.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
  wraps the DeviceData in its data annoation
*/
public class DeviceDetails extends MetaResponse implements Parcelable
{
  @SerializedName("data")
  private DeviceData data;


  public DeviceDetails()
  {
  }


  DeviceDetails(Parcel source)
  {
    // The parent's fields come first in the parcel; a subclass such as DeviceWithLocation reads
    // its own fields after this constructor returns, so this order must not change.
    super(source);

    data = source.readParcelable(getClass().getClassLoader());
  }


  public DeviceData getData()
  {
    return data;
  }

  public void setData(DeviceData data)
  {
    this.data = data;
  }


  @Override
  public String toString()
  {
    return "DeviceDetails: {"
      + "\n  data=\"" + (data != null ? data.toString() : "null") + "\""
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

    dest.writeParcelable(data, flags);
  }

  public static final Parcelable.Creator<DeviceDetails> CREATOR = new Parcelable.Creator<DeviceDetails>()
  {
    @Override
    public DeviceDetails createFromParcel(Parcel source)
    {
      return new DeviceDetails(source);
    }

    @Override
    public DeviceDetails[] newArray(int size)
    {
      return new DeviceDetails[size];
    }
  };
}
