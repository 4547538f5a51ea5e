package com.tornelia.icedroidplus.core.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The arrivals and departures section of the airline page; it opens the flight information.
 */
public class ArrivalsDeparturesInfo extends GenericMenu
{
	public static final String TAG = "ArrivalsDeparturesInfo";
	public static final String SYSTEM_FUNCTION = "Arrivals Departures";

	public static ArrivalsDeparturesInfo parseJson(String jsonObjectStr) throws JSONException
	{
		ArrivalsDeparturesInfo info = new ArrivalsDeparturesInfo();
		JSONObject jsonObj = new JSONObject(jsonObjectStr);

		info.title = jsonObj.getString("SectionTitle");
		info.name = info.title;
		info.systemFunction = SYSTEM_FUNCTION;
		info.background = jsonObj.optString("BackgroundImage", null);
		info.description = jsonObj.getString("SectionDescription");

		return (ArrivalsDeparturesInfo) parseCommonAttributes(jsonObj, info);
	}
}
