/*
 * Builds radio station lists from a JSON array for one genre or one country. Each station copies
 * its name and stream address from an entry and takes the genre and country passed in.
 */
package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One radio station: its name, its stream address, and the genre or country it is listed under.
 */
public class RadioStation
{
	private static final String TAG = "RadioStation";

	public String name;
	public String url;
	public RadioGenre genre;
	public RadioCountry country;

	/**
	 * Stations of one genre or one country; a bad entry ends the list at the entries read before it.
	 */
	public static List<RadioStation> parseJson(JSONArray inStations, RadioGenre genre, RadioCountry country)
	{
		List<RadioStation> result = new ArrayList<>();
		try
		{
			// Every station of one call shares the same genre and country objects; none are
			// created here.
			for(int i = 0; i < inStations.length(); i++)
			{
				JSONObject inStation = inStations.getJSONObject(i);
				RadioStation station = new RadioStation();
				// name and url are both required. A missing one throws, and the catch below ends
				// the list at that entry.
				station.name = inStation.getString("name");
				station.url = inStation.getString("url");
				station.genre = genre;
				station.country = country;
				result.add(station);
			}
		}
		catch(JSONException e)
		{
			// The failure is only logged. Callers cannot tell a truncated list from a complete
			// one.
			IceLogger.e(TAG, "Parsing failure", e);
		}
		return result;
	}
}
