/*
 * Holds the id, name and description of one restaurant section detail read from JSON. It
 * round-trips through a Parcel as three strings in a fixed order.
 */
package com.tornelia.icedroidplus.core.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantSectionDetail extends SectionItemDetail
{
	public static final String TAG = "SectionItemDetail";

	public String itemId;

	/**
	 * The object is created before any key is read, so it is never null. On a missing key the
	 * partly filled detail is returned.
	 */
	public static SectionItemDetail parseJson(JSONObject jsonObj)
	{
		RestaurantSectionDetail detail = null;

		try
		{
			detail = new RestaurantSectionDetail();
			detail.itemId = jsonObj.getString("DetailId");
			detail.itemName = jsonObj.getString("DetailName");
			detail.itemDescription = jsonObj.getString("DetailDescription");
		}
		catch(JSONException jsone)
		{
			IceLogger.e(TAG, "Parsing failed", jsone);
		}
		return detail;
	}

	// Required parcelable
	//========================================

	public RestaurantSectionDetail()
	{
		super();
	}

	/**
	 * Reads itemId, itemName and itemDescription in the order writeToParcel writes them.
	 */
	public RestaurantSectionDetail(Parcel in)
	{
		this.itemId = in.readString();
		this.itemName = in.readString();
		this.itemDescription = in.readString();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.itemId);
		dest.writeString(this.itemName);
		dest.writeString(this.itemDescription);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		public RestaurantSectionDetail createFromParcel(Parcel source)
		{
			return new RestaurantSectionDetail(source);
		}

		public RestaurantSectionDetail[] newArray(int size)
		{
			return new RestaurantSectionDetail[size];
		}
	};
}
