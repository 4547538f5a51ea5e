/*
 * Top-level wrapper whose one field holds a TaskData read from the JSON "data" key. It parcels by
 * handing the work to TaskData's own writeToParcel and CREATOR.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TaskDetails implements Parcelable {
	@SerializedName("data")
	private TaskData data;

	public TaskDetails() { }
	
	public TaskData getData() {
		return data;
	}
	public void setData(TaskData value) {
		this.data = value;
	}
	
	@Override
	public String toString() {
		return "TaskDetails: {\n" +
				"  data=\"" + (data != null ? data.toString() : "null") + "\"\n" +
				"}";
	}
	
	// Parcelable implementation.
	@Override
	public int describeContents() { return 0; }
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// writeParcelable stores the class name ahead of the contents, which lets readParcelable
		// find TaskData's CREATOR through the class loader.
		parcel.writeParcelable(data, flags);
	}

	public static final Creator<TaskDetails> CREATOR =
			new Creator<TaskDetails>() {
		@Override
		public TaskDetails createFromParcel(Parcel parcel) {
			return new TaskDetails(parcel);
		}

		@Override
		public TaskDetails[] newArray(int size) {
			return new TaskDetails[size];
		}
	};

	TaskDetails(Parcel parcel) {
		data = parcel.readParcelable(getClass().getClassLoader());
	}
}
