// Stand-in for the generated API of the backend's log service ("mix"): asks for a log upload URL.
package com.intelity.mix.apis;

import com.intelity.mix.infrastructure.ApiClient;
import com.intelity.mix.models.LogUrlRequest;
import com.intelity.mix.models.LogUrlResponse;

public class KcsMixApi extends ApiClient {
    public KcsMixApi(String basePath) {
        super(basePath);
    }

    public LogUrlResponse createLogUrl(LogUrlRequest request) {
        return request("POST", "/v1/log_urls", request, LogUrlResponse.class);
    }
}
