/*
 * Turns a JSON array of genres into RadioGenre objects, each holding its stations sorted by name.
 * The String overload only parses the text and then defers to the JSONArray overload.
 */
package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioGenre
{
	private static final String TAG = "RadioGenre";

	public String genre;
	
	/**
	 * Filled by RadioStation.parseJson with this genre as the back-reference.
	 */
	public List<RadioStation> stations;

	public static List<RadioGenre> parseJson(String data)
	{
		JSONArray inGenres;
		try
		{
			inGenres = new JSONArray(data);	
		}
		catch(JSONException e)
		{
			IceLogger.e(TAG, "Parsing failure", e);
			// Returns an immutable empty list when the text is not a JSON array.
			return Collections.emptyList();
		}
		return parseJson(inGenres);
	}

	public static List<RadioGenre> parseJson(JSONArray inGenres)
	{
		List<RadioGenre> result = new ArrayList<>();
		try
		{
			for(int i = 0; i < inGenres.length(); i++)
			{
				JSONObject inGenre = inGenres.getJSONObject(i);
				RadioGenre genre = new RadioGenre();
				// Same label stripping as RadioCountry: "<radioLabel.rock.title>" becomes "rock".
				genre.genre = inGenre.getString("genre")
						.replace("<radioLabel.", "")
						.replace(".title>", "");
				// Stations get this genre and a null country.
				genre.stations = RadioStation.parseJson(inGenre.getJSONArray("stations"), genre, null);
				Collections.sort(genre.stations, (lhs, rhs) -> lhs.name.compareToIgnoreCase(rhs.name));
				result.add(genre);
			}
		}
		catch(JSONException e)
		{
			// Entries before the failing one remain in the result.
			IceLogger.e(TAG, "Parsing failure", e);
		}
		return result;
	}
}
