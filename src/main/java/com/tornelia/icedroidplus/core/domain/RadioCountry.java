/*
 * Turns a JSON array of countries into RadioCountry objects, each holding its stations sorted by
 * name. The String overload only parses the text and then defers to the JSONArray overload.
 */
package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioCountry
{
	private static final String TAG = "RadioCountry";

	public String country;
	
	/**
	 * Filled by RadioStation.parseJson with this country as the back-reference.
	 */
	public List<RadioStation> stations;

	public static List<RadioCountry> parseJson(String data)
	{
		JSONArray inCountries;
		try
		{
			inCountries = new JSONArray(data);	
		}
		catch(JSONException e)
		{
			IceLogger.e(TAG, "Parsing failure", e);
			// Collections.emptyList() is immutable, so callers cannot add to or sort into this
			// result.
			return Collections.emptyList();
		}
		return parseJson(inCountries);
	}

	public static List<RadioCountry> parseJson(JSONArray inCountries)
	{
		List<RadioCountry> result = new ArrayList<>();
		try
		{
			for(int i = 0; i < inCountries.length(); i++)
			{
				JSONObject inCountry = inCountries.getJSONObject(i);
				RadioCountry country = new RadioCountry();
				// Strips the label wrapper, so "<radioLabel.jazz.title>" becomes "jazz"; text
				// without the wrapper is kept as is.
				country.country = inCountry.getString("country")
						.replace("<radioLabel.", "")
						.replace(".title>", "");
				// Stations get a null genre and this country, so each station knows the country it
				// was listed under.
				country.stations = RadioStation.parseJson(inCountry.getJSONArray("stations"), null, country);
				Collections.sort(country.stations, (lhs, rhs) -> lhs.name.compareToIgnoreCase(rhs.name));
				result.add(country);
			}
		}
		catch(JSONException e)
		{
			// A bad entry ends the loop; countries added before it are still returned.
			IceLogger.e(TAG, "Parsing failure", e);
		}
		return result;
	}
}
