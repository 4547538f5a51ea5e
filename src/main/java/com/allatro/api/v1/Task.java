/*
 * Holds a task's state as Gson reads it from JSON, with each field's SerializedName giving its
 * JSON key, and carries that state between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor must handle the same seven fields in the same order: name, status,
 * result, ready, successful, failed, statusUrl. CREATOR passes each parcel to that constructor.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

public class Task implements Parcelable {
	@SerializedName("name")
	private String name;
	@SerializedName("status")
	private TaskState status;
	@SerializedName("result")
	private JsonElement result;
	@SerializedName("ready")
	private boolean ready;
	@SerializedName("successful")
	private boolean successful;
	@SerializedName("failed")
	private boolean failed;
	@SerializedName("status_url")
	private String statusUrl;

	public Task() { }
	
	public String getName() {
		return name;
	}
	public void setName(String value) {
		this.name = value;
	}
	
	public TaskState getStatus() {
		return status;
	}
	public void setStatus(TaskState value) {
		status = value;
	}
	
	public JsonElement getResult() {
		return result;
	}
	public void setResult(JsonElement json) {
		this.result = json;
	}
	
	
	public boolean getReady() {
		return ready;
	}
	public void setReady(boolean value) {
		this.ready = value;
	}
	
	public boolean getSuccessful() {
		return successful;
	}
	public void setSuccessful(boolean value) {
		this.successful = value;
	}
	
	public boolean getFailed() {
		return failed;
	}
	public void setFailed(boolean value) {
		this.failed = value;
	}
	
	
	public String getStatusUrl() {
		return statusUrl;
	}
	public void setStatusUrl(String value) {
		this.statusUrl = value;
	}
	
	@Override
	public String toString() {
		return "Task: {\n"+
				"  name=\"" + name + "\",\n" +
				"  status=\"" + status + "\",\n" +
				"  result=\"" + result + "\",\n" +
				"  ready=\"" + ready + "\",\n" +
				"  successful=\"" + successful + "\",\n" +
				"  failed=\"" + failed + "\",\n" +
				"  statusUrl=\"" + statusUrl + "\"\n" +
				"}";
	}
	
	// Parcelable implementation.
	@Override
	public int describeContents() { return 0; }
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(name);
		// -1 marks a null status, and it cannot clash with a real state because ordinals start at
		// 0. For example, the third TaskState constant is written as 2.
		parcel.writeInt(status != null ? status.ordinal() : -1);
		// The result is written as its JSON text so the constructor can parse it back; a null
		// result comes back as null.
		parcel.writeString(result != null ? result.toString() : null);
		// Booleans travel as ints, 1 for true and 0 for false, and the constructor treats only 1
		// as true.
		parcel.writeInt(ready ? 1 : 0);
		parcel.writeInt(successful ? 1 : 0);
		parcel.writeInt(failed ? 1 : 0);
		parcel.writeString(statusUrl);
	}

	public static final Creator<Task> CREATOR =
			new Creator<Task>() {
		@Override
		public Task createFromParcel(Parcel parcel) {
			return new Task(parcel);
		}

		@Override
		public Task[] newArray(int size) {
			return new Task[size];
		}
	};

	Task(Parcel parcel) {
		name = parcel.readString();
		int statusOrdinal = parcel.readInt();
		// Any value other than -1 indexes TaskState.values(), so an ordinal outside the array's
		// range throws instead of giving a state.
		status = (statusOrdinal != -1) ? TaskState.values()[statusOrdinal] : null;
		// A null string gives a null result; otherwise the JSON text is parsed back into a
		// JsonElement.
		String resultJson = parcel.readString();
		result = (resultJson != null) ? new JsonParser().parse(resultJson) : null;
		ready = parcel.readInt() == 1;
		successful = parcel.readInt() == 1;
		failed = parcel.readInt() == 1;
		statusUrl = parcel.readString();
	}
}
