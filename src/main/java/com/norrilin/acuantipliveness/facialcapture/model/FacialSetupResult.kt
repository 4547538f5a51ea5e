/*
 * Holds the token, user id and API endpoint for facial setup, plus a mutable screenshot flag.
 */
package com.norrilin.acuantipliveness.facialcapture.model

data class FacialSetupResult(val token: String, val userId: String, val apiEndpoint: String,
        var allowScreenshots: Boolean = false) {

    /**
     * Accepts a leading apiKey and drops it, passing the other arguments to the primary
     * constructor.
     */
    @Deprecated("apiKey is not used anywhere")
    constructor(
            // API Key is not used anywhere...
            apiKey: String, token: String, userId: String, apiEndpoint: String,
            allowScreenshots: Boolean = false) : this(token, userId, apiEndpoint, allowScreenshots)
}
