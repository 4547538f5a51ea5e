/*
 * Wraps a Task as the attributes of an Entity record, so Gson reads the task from the JSON
 * "attributes" key, and passes the whole record through a Parcel.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TaskData extends Entity implements Parcelable {
	@SerializedName("attributes")
	private Task attributes;

	public TaskData() { }
	
	public Task getAttributes() {
		return attributes;
	}
	public void setAttributes(Task value) {
		this.attributes = value;
	}
	
	@Override
	public String toString() {
		return "TaskData: {\n" +
				"  attributes=\"" + (attributes != null ? attributes.toString() : "null") + "\",\n" +
				"  @parent = " + super.toString() + "\n" +
				"}";
	}
	
	// Parcelable implementation.
	@Override
	public int describeContents() { return 0; }
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The Entity part is written first, and the constructor calls super(parcel) before reading
		// attributes, so both sides keep that order.
		super.writeToParcel(parcel, flags);
		parcel.writeParcelable(attributes, flags);
	}

	public static final Creator<TaskData> CREATOR =
			new Creator<TaskData>() {
		@Override
		public TaskData createFromParcel(Parcel parcel) {
			return new TaskData(parcel);
		}

		@Override
		public TaskData[] newArray(int size) {
			return new TaskData[size];
		}
	};

	TaskData(Parcel parcel) {
		super(parcel);
		// readParcelable gives null where writeParcelable was given null, so a missing attributes
		// value comes back as null.
		attributes = parcel.readParcelable(getClass().getClassLoader());
	}
}
