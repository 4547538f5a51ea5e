/*
 * A response that adds a UserMeta under the JSON "meta" key to what ErrorableMetaResponse already
 * carries. toString and the Parcel code both handle the parent part first and the meta object
 * after it.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserMetaResponse extends ErrorableMetaResponse implements Parcelable {
	@SerializedName("meta")
	private UserMeta meta;

	public UserMetaResponse() { }
	
	public UserMeta getMeta() {
		return meta;
	}
	public void setMeta(UserMeta value) {
		this.meta = value;
	}
	
	@Override
	public String toString() {
		return "UserMetaResponse: {\n" +
				"  meta=\"" + (meta != null ? meta.toString() : "null") + "\",\n" +
				"  @parent = " + super.toString() + "\n" +
				"}";
	}
	
	// Parcelable implementation.
	@Override
	public int describeContents() { return 0; }
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The parent writes its fields before meta, and the constructor's super(parcel) call reads
		// them before readParcelable, which keeps both sides aligned.
		super.writeToParcel(parcel, flags);
		parcel.writeParcelable(meta, flags);
	}

	public static final Creator<UserMetaResponse> CREATOR =
			new Creator<UserMetaResponse>() {
		@Override
		public UserMetaResponse createFromParcel(Parcel parcel) {
			return new UserMetaResponse(parcel);
		}

		@Override
		public UserMetaResponse[] newArray(int size) {
			return new UserMetaResponse[size];
		}
	};

	UserMetaResponse(Parcel parcel) {
		super(parcel);
		meta = parcel.readParcelable(getClass().getClassLoader());
	}
}
