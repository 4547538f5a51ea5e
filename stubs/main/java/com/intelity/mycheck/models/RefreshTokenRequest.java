// Stand-in for the generated model of the payment gateway ("mycheck"): asks for a refresh token for an affiliate.
package com.intelity.mycheck.models;

import com.google.gson.annotations.SerializedName;

public class RefreshTokenRequest {
    @SerializedName("affiliate_id")
    public final String affiliateId;

    public RefreshTokenRequest(String affiliateId) {
        this.affiliateId = affiliateId;
    }
}
