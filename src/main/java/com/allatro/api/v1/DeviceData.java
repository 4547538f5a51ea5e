/*
 * Pairs a Device's attributes and its DeviceRelations with the fields inherited from Entity, and
 * parcels all three. Entity's part always goes first, then the attributes, then the relationships,
 * both in writeToParcel and in the Parcel constructor.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DeviceData extends Entity implements Parcelable
{
  @SerializedName("attributes")
  private Device attributes;

  @SerializedName("relationships")
  private DeviceRelations relationships;


  public DeviceData()
  {
  }


  DeviceData(Parcel source)
  {
    // Entity's fields must be consumed before this class's own, because writeToParcel writes the
    // parent first.
    super(source);

    attributes = source.readParcelable(getClass().getClassLoader());
    relationships = source.readParcelable(getClass().getClassLoader());
  }


  public Device getAttributes()
  {
    return attributes;
  }

  public void setAttributes(Device attributes)
  {
    this.attributes = attributes;
  }


  public DeviceRelations getRelationships()
  {
    return relationships;
  }

  public void setRelationships(DeviceRelations relationships)
  {
    this.relationships = relationships;
  }


  @Override
  public String toString()
  {
    // Nests the parent's string after the own fields, under an @parent label.
    return "DeviceData: {"
      + "\n  attributes=\"" + (attributes != null ? attributes.toString() : "null") + "\""
      + ",\n  relationships=\"" + (relationships != null ? relationships.toString() : "null") + "\""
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

    dest.writeParcelable(attributes, flags);
    dest.writeParcelable(relationships, flags);
  }

  public static final Parcelable.Creator<DeviceData> CREATOR = new Parcelable.Creator<DeviceData>()
  {
    @Override
    public DeviceData createFromParcel(Parcel source)
    {
      return new DeviceData(source);
    }

    @Override
    public DeviceData[] newArray(int size)
    {
      return new DeviceData[size];
    }
  };
}
