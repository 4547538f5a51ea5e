// Stand-in for the generated model of the payment gateway ("mycheck"): a payment refresh token with the gateway's publishable key.
package com.intelity.mycheck.models;

import com.google.gson.annotations.SerializedName;

public class RefreshToken {
    @SerializedName("refresh_token") private String refreshToken;
    @SerializedName("publishable_key") private String publishableKey;

    public String getRefreshToken() { return refreshToken; }
    public String getPublishableKey() { return publishableKey; }
}
