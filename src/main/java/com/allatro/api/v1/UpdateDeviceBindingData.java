/*
 * An Entity record whose attributes field holds UpdateDeviceBindingAttributes. toString nests the
 * attributes first and then the Entity's own text under @parent.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UpdateDeviceBindingData extends Entity implements Parcelable {
	@SerializedName("attributes")
	private UpdateDeviceBindingAttributes attributes;

	public UpdateDeviceBindingData() { }
	
	public UpdateDeviceBindingAttributes getAttributes() {
		return attributes;
	}
	public void setAttributes(UpdateDeviceBindingAttributes value) {
		this.attributes = value;
	}
	
	@Override
	public String toString() {
		return "UpdateDeviceBindingData: {\n" +
				"  attributes=\"" + (attributes != null ? attributes.toString() : "null") + "\",\n" +
				"  @parent = " + super.toString() + "\n" +
				"}";
	}
	
	// Parcelable implementation.
	@Override
	public int describeContents() { return 0; }
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Entity's fields go first and attributes last. The constructor mirrors this by calling
		// super(parcel) before readParcelable, and changing one side without the other would
		// misalign every later read.
		super.writeToParcel(parcel, flags);
		parcel.writeParcelable(attributes, flags);
	}

	public static final Creator<UpdateDeviceBindingData> CREATOR =
			new Creator<UpdateDeviceBindingData>() {
		@Override
		public UpdateDeviceBindingData createFromParcel(Parcel parcel) {
			return new UpdateDeviceBindingData(parcel);
		}

		@Override
		public UpdateDeviceBindingData[] newArray(int size) {
			return new UpdateDeviceBindingData[size];
		}
	};

	UpdateDeviceBindingData(Parcel parcel) {
		super(parcel);
		// Gets null back if attributes was null when the parcel was written.
		attributes = parcel.readParcelable(getClass().getClassLoader());
	}
}
