/*
 * Wraps one UpdateDeviceBindingData under the JSON "data" key, the envelope Gson reads and writes,
 * and parcels it by nesting that object.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UpdateDeviceBinding implements Parcelable {
	@SerializedName("data")
	private UpdateDeviceBindingData data;

	public UpdateDeviceBinding() { }
	
	public UpdateDeviceBindingData getData() {
		return data;
	}
	public void setData(UpdateDeviceBindingData value) {
		this.data = value;
	}
	
	@Override
	public String toString() {
		return "UpdateDeviceBinding: {\n" +
				"  data=\"" + (data != null ? data.toString() : "null") + "\"\n" +
				"}";
	}
	
	// Parcelable implementation.
	@Override
	public int describeContents() { return 0; }
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// A null data is written as a null Parcelable and read back as null; otherwise the nested
		// object's own writeToParcel supplies its fields.
		parcel.writeParcelable(data, flags);
	}

	public static final Creator<UpdateDeviceBinding> CREATOR =
			new Creator<UpdateDeviceBinding>() {
		@Override
		public UpdateDeviceBinding createFromParcel(Parcel parcel) {
			return new UpdateDeviceBinding(parcel);
		}

		@Override
		public UpdateDeviceBinding[] newArray(int size) {
			return new UpdateDeviceBinding[size];
		}
	};

	UpdateDeviceBinding(Parcel parcel) {
		// The class loader resolves UpdateDeviceBindingData's CREATOR from the class name that
		// writeParcelable stored.
		data = parcel.readParcelable(getClass().getClassLoader());
	}
}
