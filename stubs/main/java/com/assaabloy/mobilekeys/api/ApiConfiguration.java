// Stand-in for the mobile-keys SDK (com.assaabloy.mobilekeys), which no registry serves: a small working replacement
// with the members the digital-key SDK and the tree's discovery package call.
package com.assaabloy.mobilekeys.api;

/**
 * The app's identity towards the endpoint server, and the server's URL: set here, or else taken from
 * the application's meta-data {@link #SERVER_URL_META_DATA}.
 */
public class ApiConfiguration {

    public static final String SERVER_URL_META_DATA = "com.assaabloy.mobilekeys.SERVER_URL";

    private final String applicationId;
    private final String applicationDescription;
    private final String serverUrl;

    private ApiConfiguration(Builder builder) {
        applicationId = builder.applicationId;
        applicationDescription = builder.applicationDescription;
        serverUrl = builder.serverUrl;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getApplicationDescription() {
        return applicationDescription;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public static class Builder {
        private String applicationId;
        private String applicationDescription;
        private String serverUrl;

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setApplicationDescription(String applicationDescription) {
            this.applicationDescription = applicationDescription;
            return this;
        }

        public Builder setServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public ApiConfiguration build() {
            return new ApiConfiguration(this);
        }
    }
}
