/*
 * Holds an array of DeviceData under the JSON key "data" plus the MetaResponse fields, and parcels
 * it with the parent's part first and the array after.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class DeviceList extends MetaResponse implements Parcelable
{
  @SerializedName("data")
  private DeviceData[] data;


  public DeviceList()
  {
  }


  DeviceList(Parcel source)
  {
    super(source);

    {
      // The array comes back as Parcelable[], so each entry is cast into a fresh DeviceData[]; an
      // empty array yields an empty one, and null keeps data null.
      Parcelable[] temp = source.readParcelableArray(getClass().getClassLoader());
      if (temp != null)
      {
        data = new DeviceData[temp.length];
        for (int i = 0; i < temp.length; i++)
          data[i] = (DeviceData) temp[i];
      }
    }
  }


  public DeviceData[] getData()
  {
    return data;
  }

  public void setData(DeviceData[] data)
  {
    this.data = data;
  }


  @Override
  public String toString()
  {
    return "DeviceList: {"
      + "\n  data=\"" + (data != null ? Arrays.deepToString(data) : "null") + "\""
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

    // writeParcelableArray tolerates a null array, which the constructor turns back into a null
    // field.
    dest.writeParcelableArray(data, flags);
  }

  public static final Parcelable.Creator<DeviceList> CREATOR = new Parcelable.Creator<DeviceList>()
  {
    @Override
    public DeviceList createFromParcel(Parcel source)
    {
      return new DeviceList(source);
    }

    @Override
    public DeviceList[] newArray(int size)
    {
      return new DeviceList[size];
    }
  };
}
