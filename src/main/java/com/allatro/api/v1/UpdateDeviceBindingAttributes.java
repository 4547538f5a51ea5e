/*
 * Carries two string identifiers, affiliate_id and location_id in JSON, for a device binding. Gson
 * fills the fields by their SerializedName keys, and the Parcelable methods copy them as two plain
 * strings.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UpdateDeviceBindingAttributes implements Parcelable {
	@SerializedName("affiliate_id")
	private String affiliateId;
	@SerializedName("location_id")
	private String locationId;

	public UpdateDeviceBindingAttributes() { }
	
	public String getAffiliateId() {
		return affiliateId;
	}
	public void setAffiliateId(String value) {
		this.affiliateId = value;
	}
	
	
	public String getLocationId() {
		return locationId;
	}
	public void setLocationId(String value) {
		this.locationId = value;
	}
	
	@Override
	public String toString() {
		return "UpdateDeviceBindingAttributes: {\n"+
				"  affiliateId=\"" + affiliateId + "\",\n" +
				"  locationId=\"" + locationId + "\"\n" +
				"}";
	}
	
	// Parcelable implementation.
	@Override
	public int describeContents() { return 0; }
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// affiliateId is written before locationId, and the constructor reads them in that same
		// order. Swapping the order on one side only would put each value into the other field
		// without any error.
		parcel.writeString(affiliateId);
		parcel.writeString(locationId);
	}

	public static final Creator<UpdateDeviceBindingAttributes> CREATOR =
			new Creator<UpdateDeviceBindingAttributes>() {
		@Override
		public UpdateDeviceBindingAttributes createFromParcel(Parcel parcel) {
			return new UpdateDeviceBindingAttributes(parcel);
		}

		@Override
		public UpdateDeviceBindingAttributes[] newArray(int size) {
			return new UpdateDeviceBindingAttributes[size];
		}
	};

	UpdateDeviceBindingAttributes(Parcel parcel) {
		// Either string may be null, because readString returns the null that writeString
		// recorded.
		affiliateId = parcel.readString();
		locationId = parcel.readString();
	}
}
