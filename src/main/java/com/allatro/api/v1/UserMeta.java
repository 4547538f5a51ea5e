/*
 * Holds metadata returned with a user: the scope, the client id, the expires_in lifetime, and the
 * OAuth app's type and name. It parcels the four strings with writeString and the lifetime with
 * writeValue, in the order the constructor reads them back.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserMeta implements Parcelable {
	@SerializedName("scope")
	private String scope;
	@SerializedName("client_id")
	private String clientId;
	@SerializedName("expires_in")
	private Long expiresIn;
	@SerializedName("oauth_app_type")
	private String oauthAppType;
	@SerializedName("oauth_app_name")
	private String oauthAppName;

	public UserMeta() { }
	
	public String getScope() {
		return scope;
	}
	public void setScope(String value) {
		this.scope = value;
	}
	
	
	public String getClientId() {
		return clientId;
	}
	public void setClientId(String value) {
		this.clientId = value;
	}
	
	
	public Long getExpiresIn() {
		return expiresIn;
	}
	public void setExpiresIn(Long value) {
		this.expiresIn = value;
	}
	
	
	public String getOauthAppType() {
		return oauthAppType;
	}
	public void setOauthAppType(String value) {
		this.oauthAppType = value;
	}
	
	
	public String getOauthAppName() {
		return oauthAppName;
	}
	public void setOauthAppName(String value) {
		this.oauthAppName = value;
	}
	
	@Override
	public String toString() {
		return "UserMeta: {\n"+
				"  scope=\"" + scope + "\",\n" +
				"  clientId=\"" + clientId + "\",\n" +
				"  expiresIn=\"" + expiresIn + "\",\n" +
				"  oauthAppType=\"" + oauthAppType + "\",\n" +
				"  oauthAppName=\"" + oauthAppName + "\"\n" +
				"}";
	}
	
	// Parcelable implementation.
	@Override
	public int describeContents() { return 0; }
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(scope);
		parcel.writeString(clientId);
		// writeValue tags the value with its type, which lets a null expiresIn survive the trip;
		// writeLong has no way to record null.
		parcel.writeValue(expiresIn);
		parcel.writeString(oauthAppType);
		parcel.writeString(oauthAppName);
	}

	public static final Creator<UserMeta> CREATOR =
			new Creator<UserMeta>() {
		@Override
		public UserMeta createFromParcel(Parcel parcel) {
			return new UserMeta(parcel);
		}

		@Override
		public UserMeta[] newArray(int size) {
			return new UserMeta[size];
		}
	};

	UserMeta(Parcel parcel) {
		scope = parcel.readString();
		clientId = parcel.readString();
		// readValue returns a Long for a written Long and null for a written null, and
		// Long.class.cast passes null through. For example, a written 3600 reads back as 3600L,
		// and an absent value stays null.
		expiresIn = Long.class.cast(parcel.readValue(getClass().getClassLoader()));
		oauthAppType = parcel.readString();
		oauthAppName = parcel.readString();
	}
}
