/*
 * Holds one guest request record read from a JSON array, all as strings. It can give the status as
 * localized text from IceDescriptions, falling back to the raw value. It also round-trips through
 * a Parcel with its fields in a fixed order.
 */
package com.tornelia.icedroidplus.core.domain;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestInfo implements Parcelable
{
	public String schedulerId;
	public String guestId;
	public String orderId;
	public String status;
	public String type;
	public String description;
	public String dueDate;
	public String dueTime;

	/**
	 * Parses a JSON array of request objects. Any missing key ends parsing, and requests read
	 * before it are returned.
	 */
	public static List<RequestInfo> parseJson(String jsonObjectStr)
	{
		List<RequestInfo> requests = new ArrayList<>();
		try
		{
			JSONArray jsonArr = new JSONArray(jsonObjectStr);
			for(int i = 0; i < jsonArr.length(); i++)
			{
				JSONObject jsonObj = jsonArr.getJSONObject(i);
				RequestInfo request = new RequestInfo();
				request.schedulerId = jsonObj.getString("SchedulerID");
				request.guestId = jsonObj.getString("GuestID");
				request.orderId = jsonObj.getString("OrderID");
				request.status = jsonObj.getString("Status");
				request.type = jsonObj.getString("Type");
				request.description = jsonObj.getString("Description");
				// Only one leading newline is removed, so "\n\nText" becomes "\nText".
				if(request.description.startsWith("\n"))
					request.description = request.description.substring(1);
				request.dueDate = jsonObj.getString("DueDate");
				request.dueTime = jsonObj.getString("DueTime");
				requests.add(request);
			}
		}
		catch(JSONException e)
		{
			IceLogger.e("RequestInfo", "Parsing failed", e);
		}
		return requests;
	}

	/**
	 * Looks up "status" plus the raw status in the requestHistory group. For example, status
	 * "Open" uses the key "statusOpen", and the raw status is returned when no text is found.
	 */
	public String getLocalizedStatus(Context context)
	{
		String result;
		// A null or empty status is returned unchanged, with no lookup.
		if(TextUtils.isEmpty(this.status))
		{
			result = this.status;
		}
		else
		{
			result = IceDescriptions.get(context, "requestHistory", "status" + this.status);
			if(TextUtils.isEmpty(result))
			{
				result = this.status;
			}
		}
		return result;
	}

	// Required parcelable
	//========================================

	public RequestInfo()
	{
	}

	/**
	 * Field order must match writeToParcel one for one.
	 */
	public RequestInfo(Parcel in)
	{
		this.schedulerId = in.readString();
		this.guestId = in.readString();
		this.orderId = in.readString();
		this.status = in.readString();
		this.type = in.readString();
		this.description = in.readString();
		this.dueDate = in.readString();
		this.dueTime = in.readString();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.schedulerId);
		dest.writeString(this.guestId);
		dest.writeString(this.orderId);
		dest.writeString(this.status);
		dest.writeString(this.type);
		dest.writeString(this.description);
		dest.writeString(this.dueDate);
		dest.writeString(this.dueTime);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		public RequestInfo createFromParcel(Parcel source)
		{
			return new RequestInfo(source);
		}

		public RequestInfo[] newArray(int size)
		{
			return new RequestInfo[size];
		}
	};
}
