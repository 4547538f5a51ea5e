/*
 * Holds a user's links to other records, here only default_payment_method as a Relation that Gson
 * reads, and parcels it as a single nested Parcelable.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserRelations implements Parcelable {
	@SerializedName("default_payment_method")
	private Relation defaultPaymentMethod;

	public UserRelations() { }
	
	public Relation getDefaultPaymentMethod() {
		return defaultPaymentMethod;
	}
	public void setDefaultPaymentMethod(Relation value) {
		this.defaultPaymentMethod = value;
	}
	
	@Override
	public String toString() {
		return "UserRelations: {\n" +
				"  defaultPaymentMethod=\"" + (defaultPaymentMethod != null ? defaultPaymentMethod.toString() : "null") + "\"\n" +
				"}";
	}
	
	// Parcelable implementation.
	@Override
	public int describeContents() { return 0; }
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Only this one field is written, so the constructor reads exactly one Parcelable, and a
		// null relation comes back as null.
		parcel.writeParcelable(defaultPaymentMethod, flags);
	}

	public static final Creator<UserRelations> CREATOR =
			new Creator<UserRelations>() {
		@Override
		public UserRelations createFromParcel(Parcel parcel) {
			return new UserRelations(parcel);
		}

		@Override
		public UserRelations[] newArray(int size) {
			return new UserRelations[size];
		}
	};

	UserRelations(Parcel parcel) {
		// The class loader resolves Relation's CREATOR from the class name that writeParcelable
		// stored.
		defaultPaymentMethod = parcel.readParcelable(getClass().getClassLoader());
	}
}
