/*
 * Turns the web service's JSON array of airlines into a list with one detail per entry, in array
 * order.
 */
package com.tornelia.icedroidplus.core.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One airline of the boarding-pass section: its name, logo and the page where the guest gets the
 * pass.
 */
public class PassBoardingDetail
{
	public String airlineName;
	public String airlineImage;
	public String link;

	public static List<PassBoardingDetail> parseJson(String json) throws JSONException
	{
		List<PassBoardingDetail> list = new ArrayList<>();
		// Text that is not a JSON array throws, and the caller gets no list at all.
		JSONArray items = new JSONArray(json);
		for (int i = 0; i < items.length(); i++)
		{
			JSONObject object = items.getJSONObject(i);
			PassBoardingDetail detail = new PassBoardingDetail();
			// AirlineName is required. A missing name throws and discards the entries already
			// read, unlike AirlineImage and Link, which default to empty strings.
			detail.airlineName = object.getString("AirlineName");
			detail.airlineImage = object.optString("AirlineImage");
			detail.link = object.optString("Link");
			list.add(detail);
		}
		return list;
	}
}
