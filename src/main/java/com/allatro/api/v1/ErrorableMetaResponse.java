/*
 * Carries an optional array of errors from the JSON key "errors" and parcels it as a single
 * parcelable array.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * a response carrying an optional list of errors
 */
public class ErrorableMetaResponse implements Parcelable
{
  @SerializedName("errors")
  private Error[] errors;


  public ErrorableMetaResponse()
  {
  }


  ErrorableMetaResponse(Parcel source)
  {
    {
      // readParcelableArray returns Parcelable[], so each entry is cast into a new Error[]; when a
      // null array was written the field stays null, which is how a response without errors comes
      // back.
      Parcelable[] temp = source.readParcelableArray(getClass().getClassLoader());
      if (temp != null)
      {
        errors = new Error[temp.length];
        for (int i = 0; i < temp.length; i++)
          errors[i] = (Error) temp[i];
      }
    }
  }


  public Error[] getErrors()
  {
    return errors;
  }

  public void setErrors(Error[] errors)
  {
    this.errors = errors;
  }


  @Override
  public String toString()
  {
    return "ErrorableMetaResponse: {"
      + "\n  errors=\"" + (errors != null ? Arrays.deepToString(errors) : "null") + "\""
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
    // Writes null when errors is unset, and the constructor restores that null.
    dest.writeParcelableArray(errors, flags);
  }

  public static final Parcelable.Creator<ErrorableMetaResponse> CREATOR = new Parcelable.Creator<ErrorableMetaResponse>()
  {
    @Override
    public ErrorableMetaResponse createFromParcel(Parcel source)
    {
      return new ErrorableMetaResponse(source);
    }

    @Override
    public ErrorableMetaResponse[] newArray(int size)
    {
      return new ErrorableMetaResponse[size];
    }
  };
}
