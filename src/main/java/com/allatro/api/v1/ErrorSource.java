/*
 * Holds the two strings that locate an error, pointer and parameter, as read from JSON, and
 * parcels them as a pair of strings.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ErrorSource implements Parcelable
{
  @SerializedName("pointer")
  private String pointer;

  @SerializedName("parameter")
  private String parameter;


  public ErrorSource()
  {
  }


  ErrorSource(Parcel source)
  {
    // Reads the strings in the order writeToParcel writes them; writeString accepts null, so
    // either value can be absent.
    pointer = source.readString();
    parameter = source.readString();
  }


  public String getPointer()
  {
    return pointer;
  }

  public void setPointer(String pointer)
  {
    this.pointer = pointer;
  }


  public String getParameter()
  {
    return parameter;
  }

  public void setParameter(String parameter)
  {
    this.parameter = parameter;
  }


  @Override
  public String toString()
  {
    // Null values print as the word null inside the quotes.
    return "ErrorSource: {"
      + "\n  pointer=\"" + pointer + "\""
      + ",\n  parameter=\"" + parameter + "\""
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
    dest.writeString(pointer);
    dest.writeString(parameter);
  }

  public static final Parcelable.Creator<ErrorSource> CREATOR = new Parcelable.Creator<ErrorSource>()
  {
    @Override
    public ErrorSource createFromParcel(Parcel source)
    {
      return new ErrorSource(source);
    }

    @Override
    public ErrorSource[] newArray(int size)
    {
      return new ErrorSource[size];
    }
  };
}
