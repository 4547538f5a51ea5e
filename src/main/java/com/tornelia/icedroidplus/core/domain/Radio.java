/*
 * Parses the radio catalogue JSON into genre and country lists, each sorted by name ignoring case.
 * The per-entry work is handed to RadioGenre and RadioCountry.
 */
package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Radio
{
	public static final String TAG = "Radio";

	public List<RadioGenre> genres;
	public List<RadioCountry> countries;

	public static Radio parseJson(String data)
	{
		Radio radio = new Radio();
		try
		{
			JSONObject root = new JSONObject(data);
			JSONObject inRadio = root.getJSONObject("radio");
			// Passing a JSONArray selects the JSONArray overload, which returns a mutable list
			// that the sort below can reorder.
			radio.genres = RadioGenre.parseJson(inRadio.getJSONArray("genres"));
			Collections.sort(radio.genres, (lhs, rhs) -> lhs.genre.compareToIgnoreCase(rhs.genre));
			radio.countries = RadioCountry.parseJson(inRadio.getJSONArray("countries"));
			Collections.sort(radio.countries, (lhs, rhs) -> lhs.country.compareToIgnoreCase(rhs.country));
		}
		catch(JSONException e)
		{
			// If radio, genres or countries is missing, the lists not yet set stay null. For
			// example, a missing countries array leaves genres filled and countries null.
			IceLogger.e(TAG, "Parsing failure", e);
		}
		return radio;
	}
}
