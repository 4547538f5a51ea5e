package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A flight leaving or reaching an airport. Dates come as "M/d/yyyy h:mm:ss a"; a time not known
 * yet comes as a date before 1970. isDummy marks the airline headers the list adds.
 */
public class FlightHistoryInfo {
  public final static String URL = "WSTransportationService.asmx/getFlightHistory";
  public static final String TAG = "FlightHistoryInfo";

  public FlightHistoryAirlineInfo airlineinfo;
  public String flightNumber;
  public String status;
  public AirportInfo origininfo;
  public AirportInfo destinationinfo;
  public String publishedDepartureDate;
  public String publishedArrivalDate;
  public String scheduledRunwayDepartureDate;
  public String scheduledRunwayArrivalDate;
  public String estimatedRunwayDepartureDate;
  public String estimatedRunwayArrivalDate;
  public boolean isDummy;

  /** The flights of a JSON array; a bad entry ends the list at the flights read before it. */
  public static List<FlightHistoryInfo> parseJsonList(String json) {
    List<FlightHistoryInfo> list = new ArrayList<>();
    try {
      JSONArray items = new JSONArray(json);
      for (int i = 0; i < items.length(); i++) {
        JSONObject object = items.getJSONObject(i);
        FlightHistoryInfo info = new FlightHistoryInfo();
        info.airlineinfo = FlightHistoryAirlineInfo.parseJson(object.getJSONObject("Airline"));
        info.flightNumber = object.getString("FlightNumber");
        info.status = object.getString("Status");
        info.origininfo = AirportInfo.parseJson(object.getJSONObject("Origin"));
        info.destinationinfo = AirportInfo.parseJson(object.getJSONObject("Destination"));
        info.publishedDepartureDate = object.getString("PublishedDeparture");
        info.publishedArrivalDate = object.getString("PublishedArrival");
        info.scheduledRunwayDepartureDate = object.getString("ScheduledRunwayDeparture");
        info.scheduledRunwayArrivalDate = object.getString("ScheduledRunwayArrival");
        info.estimatedRunwayDepartureDate = object.getString("EstimatedRunwayDeparture");
        info.estimatedRunwayArrivalDate = object.getString("EstimatedRunwayArrival");
        list.add(info);
      }
    } catch (JSONException e) {
      IceLogger.e(TAG, e.getMessage());
    }
    return list;
  }
}
