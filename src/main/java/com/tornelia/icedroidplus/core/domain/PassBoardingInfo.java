/*
 * Builds a menu entry for boarding information from one JSON object. It fills GenericMenu fields
 * and a PassBoardingDetail list, then applies the shared attributes.
 */
package com.tornelia.icedroidplus.core.domain;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PassBoardingInfo extends GenericMenu
{
	public static final String TAG = "PassBoardingInfo";

	public static final String SECTION_TITLE = "SectionTitle";
	public static final String SECTION_IMAGE = "SectionImage";
	public static final String SECTION_DESCRIPTION = "SectionDescription";
	public static final String BACKGROUND_IMAGE = "BackgroundImage";
	public static final String PASS_BOARDING_DETAIL = "PassBoardingDetail";

	public List<PassBoardingDetail> passBoardingDetail;

	/**
	 * Unlike the other parsers here, a missing required key throws a JSONException to the caller
	 * instead of being logged.
	 */
	public static PassBoardingInfo parseJson(String jsonObjectStr) throws JSONException
	{
		PassBoardingInfo info = new PassBoardingInfo();
		JSONObject jsonObj = new JSONObject(jsonObjectStr);

		info.title = jsonObj.getString(SECTION_TITLE);
		// Title and name are both taken from SectionTitle.
		info.name = jsonObj.getString(SECTION_TITLE);

		// Default function
		info.systemFunction = "Airline Information";
		// Gives null, not an empty string, when BackgroundImage is absent.
		info.background = jsonObj.optString(BACKGROUND_IMAGE, null);

		// Description
		info.description = jsonObj.getString(SECTION_DESCRIPTION);

		// A Submenu
		info.passBoardingDetail = PassBoardingDetail.parseJson(jsonObj.getString(PASS_BOARDING_DETAIL));

		// Shared attributes are applied after the specific fields; the cast relies on
		// parseCommonAttributes returning the object it was given.
		return (PassBoardingInfo) parseCommonAttributes(jsonObj, info);
	}
}
