/*
 * Pairs an Event's attributes with the fields inherited from Entity and parcels them, parent part
 * first.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EventData extends Entity implements Parcelable
{
  @SerializedName("attributes")
  private Event attributes;


  public EventData()
  {
  }


  EventData(Parcel source)
  {
    // Entity's fields are read before the attributes because writeToParcel writes them in that
    // order; swapping either side would misread the parcel.
    super(source);

    attributes = source.readParcelable(getClass().getClassLoader());
  }


  public Event getAttributes()
  {
    return attributes;
  }

  public void setAttributes(Event attributes)
  {
    this.attributes = attributes;
  }


  @Override
  public String toString()
  {
    return "EventData: {"
      + "\n  attributes=\"" + (attributes != null ? attributes.toString() : "null") + "\""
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

    // writeParcelable records the Event's class name, which the constructor resolves with this
    // class's loader.
    dest.writeParcelable(attributes, flags);
  }

  public static final Parcelable.Creator<EventData> CREATOR = new Parcelable.Creator<EventData>()
  {
    @Override
    public EventData createFromParcel(Parcel source)
    {
      return new EventData(source);
    }

    @Override
    public EventData[] newArray(int size)
    {
      return new EventData[size];
    }
  };
}
