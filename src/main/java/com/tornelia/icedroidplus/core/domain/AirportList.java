/*
 * Parses an airport list reply into a default airport code and a list of airports sorted by code,
 * and lets the result travel between Android components as a Parcelable. parseJson builds the
 * object. writeToParcel flattens it, and the Parcel constructor, reached through CREATOR, rebuilds
 * it.
 */
package com.tornelia.icedroidplus.core.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AirportList implements Parcelable {
  public final static String URL = "WSTransportationService.asmx/getAirportList";
  public final static String AIRPORT_INFO_LIST = "list";
  public final static String DEFAULT_AIRPORT_CODE = "defAirportCode";

  public final static String TAG = "AirportList";
  public final static String TYPE = "__type";

  /* ATTRIBUTE */
  public String type;
  public String defaultAirportCode;
  public List<AirportInfo> airportInfoList;

  /**
   * On a JSONException the partly filled object is still returned: fields read before the failure
   * are set, later ones stay null, and the sort is skipped.
   */
  public static AirportList parseJson(String json) {
    AirportList list = new AirportList();
    try {
      JSONObject object = new JSONObject(json);
      list.type = object.getString(TYPE);
      list.defaultAirportCode = object.getString(DEFAULT_AIRPORT_CODE);
      list.airportInfoList = AirportInfo.parseJson(object.getString(AIRPORT_INFO_LIST));
      // Sorted by airportCode with String.compareTo, which compares character by character and is
      // case-sensitive: "JFK" comes before "LAX", and "LAX" before "lax".
      Collections.sort(list.airportInfoList, new Comparator<AirportInfo>() {
        public int compare(AirportInfo a, AirportInfo b) {
          return a.airportCode.compareTo(b.airportCode);
        }
      });
    } catch(JSONException e) {
      IceLogger.e(TAG, e.getMessage());
    }

    return list;
  }

  // PARCELABLE
  public AirportList() {
  }

  /**
   * Reads the fields in the same order writeToParcel writes them; changing one order without the
   * other mixes the fields up.
   */
  public AirportList(Parcel in) {
    this.type = in.readString();
    this.defaultAirportCode = in.readString();
    this.airportInfoList = in.createTypedArrayList(AirportInfo.CREATOR);
  }

  public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
    public AirportList createFromParcel(Parcel source) {
      return new AirportList(source);  //using parcelable constructor
    }

    public AirportList[] newArray(int size) {
      return new AirportList[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.type);
    dest.writeString(this.defaultAirportCode);
    dest.writeTypedList(this.airportInfoList);
  }
}
