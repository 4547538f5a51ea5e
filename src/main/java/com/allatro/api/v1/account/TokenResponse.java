/*
 * Holds the access token, token type, lifetime and refresh token as Gson maps them from the token
 * endpoint's JSON. It parcels the four values in declaration order, using writeValue for the
 * lifetime so that a missing expires_in stays null.
 */
package com.allatro.api.v1.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * OAuth token response of the account API; expiresIn is the token lifetime in seconds.
 */
public class TokenResponse implements Parcelable {
    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("token_type")
    private String tokenType;

    /**
     * Boxed so that a missing expires_in stays null; a value of 3600 means one hour after issue.
     */
    @SerializedName("expires_in")
    private Integer expiresIn;

    @SerializedName("refresh_token")
    private String refreshToken;

    public TokenResponse() {
    }

    protected TokenResponse(Parcel in) {
        accessToken = in.readString();
        tokenType = in.readString();
        // Third, matching writeToParcel; readValue gives back an Integer or null.
        expiresIn = (Integer) in.readValue(getClass().getClassLoader());
        refreshToken = in.readString();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Integer getExpiresIn() {
        return expiresIn;
    }

    /**
     * Null when the response had no refresh_token key.
     */
    public String getRefreshToken() {
        return refreshToken;
    }

    @Override
    public String toString() {
        return "TokenResponse: {\n" +
                "  accessToken=\"" + accessToken + "\",\n" +
                "  tokenType=\"" + tokenType + "\",\n" +
                "  expiresIn=\"" + expiresIn + "\",\n" +
                "  refreshToken=\"" + refreshToken + "\",\n" +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accessToken);
        dest.writeString(tokenType);
        dest.writeValue(expiresIn);
        dest.writeString(refreshToken);
    }

    /**
     * Android's hook for rebuilding a TokenResponse from a Parcel.
     */
    public static final Creator<TokenResponse> CREATOR = new Creator<TokenResponse>() {
        @Override
        public TokenResponse createFromParcel(Parcel in) {
            return new TokenResponse(in);
        }

        @Override
        public TokenResponse[] newArray(int size) {
            return new TokenResponse[size];
        }
    };
}
