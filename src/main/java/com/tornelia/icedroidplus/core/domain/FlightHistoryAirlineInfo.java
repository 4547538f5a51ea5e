package com.tornelia.icedroidplus.core.domain;

import org.json.JSONObject;

/**
 * The airline of a flight: its name and code (the flight number's prefix).
 */
public class FlightHistoryAirlineInfo {
  public String name;
  public String airlineCode;

  public static FlightHistoryAirlineInfo parseJson(JSONObject object) {
    FlightHistoryAirlineInfo info = new FlightHistoryAirlineInfo();
    info.name = object.optString("Name");
    info.airlineCode = object.optString("Code");
    return info;
  }
}
