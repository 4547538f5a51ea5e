/*
 * Holds one CreateKeyData under the JSON key "data" so a request body can be built with setters,
 * and carries it across Android parcels as a single nested parcelable.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
  wraps CreateKeyDatas in its data annoation
*/
public class CreateNewKeyRequest implements Parcelable
{
  @SerializedName("data")
  private CreateKeyData data;


  public CreateNewKeyRequest()
  {
  }


  CreateNewKeyRequest(Parcel source)
  {

    // Reads back the one value that writeToParcel writes; the class loader resolves the class name
    // that writeParcelable recorded, and a null data round-trips as null.
    data = source.readParcelable(getClass().getClassLoader());
  }


  public CreateKeyData getData()
  {
    return data;
  }

  public void setData(CreateKeyData data)
  {
    this.data = data;
  }


  @Override
  public String toString()
  {
    return "CreateNewKeyRequest: {"
      + "\n  data=\"" + (data != null ? data.toString() : "null") + "\""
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

    dest.writeParcelable(data, flags);
  }

  public static final Parcelable.Creator<CreateNewKeyRequest> CREATOR = new Parcelable.Creator<CreateNewKeyRequest>()
  {
    @Override
    public CreateNewKeyRequest createFromParcel(Parcel source)
    {
      return new CreateNewKeyRequest(source);
    }

    @Override
    public CreateNewKeyRequest[] newArray(int size)
    {
      return new CreateNewKeyRequest[size];
    }
  };
}
