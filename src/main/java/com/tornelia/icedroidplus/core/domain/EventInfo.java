package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One event of the property's event board: the company holding it, what it is, where and when.
 */
public class EventInfo {
  public final static String URL = "WSEventService.asmx/getEvents";
  public static final String TAG = "EventInfo";

  public String company;
  public String eventFunction;
  public String eventLocation;
  public String startHour;
  public String startMinute;
  public String startAMPM;
  public String endHour;
  public String endMinute;
  public String endAMPM;

  /** The events of a JSON array; a bad entry ends the list at the events read before it. */
  public static List<EventInfo> parseJsonList(JSONArray items) {
    List<EventInfo> list = new ArrayList<>();
    try {
      for (int i = 0; i < items.length(); i++) {
        JSONObject object = items.getJSONObject(i);
        EventInfo event = new EventInfo();
        event.company = object.getString("Company");
        event.eventFunction = object.getString("Function");
        event.eventLocation = object.getString("Location");
        event.startHour = object.getString("StartHour");
        event.startMinute = object.getString("StartMinute");
        event.startAMPM = object.getString("StartAMPM");
        event.endHour = object.optString("EndHour");
        event.endMinute = object.optString("EndMinute");
        event.endAMPM = object.optString("EndAMPM");
        list.add(event);
      }
    } catch (JSONException e) {
      IceLogger.e(TAG, e.getMessage());
    }
    return list;
  }
}
