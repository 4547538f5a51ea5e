// Stand-in for the generated API of the backend's payment gateway ("mycheck"): a payment refresh token for an affiliate.
package com.intelity.mycheck.apis;

import com.intelity.mycheck.infrastructure.ApiClient;
import com.intelity.mycheck.models.RefreshToken;
import com.intelity.mycheck.models.RefreshTokenRequest;

public class MyCheckGatewayApi extends ApiClient {
    public MyCheckGatewayApi(String basePath) {
        super(basePath);
    }

    public RefreshToken refreshToken(RefreshTokenRequest request) {
        return request("POST", "/v1/refresh_token", request, RefreshToken.class);
    }
}
