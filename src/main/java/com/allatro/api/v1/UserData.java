/*
 * An Entity record for a user that pairs User attributes with UserRelations. Gson maps both from
 * the JSON "attributes" and "relationships" keys, and the Parcel code writes them as nested
 * Parcelables after the Entity fields.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserData extends Entity implements Parcelable {
	@SerializedName("attributes")
	private User attributes;
	@SerializedName("relationships")
	private UserRelations relationships;

	public UserData() { }
	
	public User getAttributes() {
		return attributes;
	}
	public void setAttributes(User value) {
		this.attributes = value;
	}
	
	public UserRelations getRelationships() {
		return relationships;
	}
	public void setRelationships(UserRelations value) {
		this.relationships = value;
	}
	
	@Override
	public String toString() {
		return "UserData: {\n" +
				"  attributes=\"" + (attributes != null ? attributes.toString() : "null") + "\",\n" +
				"  relationships=\"" + (relationships != null ? relationships.toString() : "null") + "\",\n" +
				"  @parent = " + super.toString() + "\n" +
				"}";
	}
	
	// Parcelable implementation.
	@Override
	public int describeContents() { return 0; }
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The write order is Entity fields, then attributes, then relationships, and the
		// constructor reads in exactly that order. A new field has to be added at the same
		// position on both sides.
		super.writeToParcel(parcel, flags);
		parcel.writeParcelable(attributes, flags);
		parcel.writeParcelable(relationships, flags);
	}

	public static final Creator<UserData> CREATOR =
			new Creator<UserData>() {
		@Override
		public UserData createFromParcel(Parcel parcel) {
			return new UserData(parcel);
		}

		@Override
		public UserData[] newArray(int size) {
			return new UserData[size];
		}
	};

	UserData(Parcel parcel) {
		super(parcel);
		attributes = parcel.readParcelable(getClass().getClassLoader());
		// Each nested object is read on its own, so either one can be null while the other is
		// present.
		relationships = parcel.readParcelable(getClass().getClassLoader());
	}
}
