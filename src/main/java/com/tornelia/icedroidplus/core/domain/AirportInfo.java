package com.tornelia.icedroidplus.core.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An airport of the flight information pages: its code, name and where it is.
 */
public class AirportInfo implements Parcelable {
  public static final String TAG = "AirportInfo";

  public String airportCode;
  public String name;
  public String city;
  public String state;

  public static AirportInfo parseJson(JSONObject object) {
    AirportInfo info = new AirportInfo();
    info.airportCode = object.optString("AirportCode");
    info.name = object.optString("Name");
    info.city = object.optString("City");
    info.state = object.optString("State");
    return info;
  }

  /** The airports of a JSON array; bad JSON gives the airports read before it. */
  public static List<AirportInfo> parseJson(String json) {
    List<AirportInfo> list = new ArrayList<>();
    try {
      JSONArray items = new JSONArray(json);
      for (int i = 0; i < items.length(); i++) {
        list.add(parseJson(items.getJSONObject(i)));
      }
    } catch (JSONException e) {
      IceLogger.e(TAG, e.getMessage());
    }
    return list;
  }

  public AirportInfo() {
  }

  public AirportInfo(Parcel in) {
    airportCode = in.readString();
    name = in.readString();
    city = in.readString();
    state = in.readString();
  }

  public static final Parcelable.Creator<AirportInfo> CREATOR = new Parcelable.Creator<AirportInfo>() {
    public AirportInfo createFromParcel(Parcel source) {
      return new AirportInfo(source);
    }

    public AirportInfo[] newArray(int size) {
      return new AirportInfo[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(airportCode);
    dest.writeString(name);
    dest.writeString(city);
    dest.writeString(state);
  }
}
