/*
 * Carries the outcome of one HTTP call: status code, body, error text and headers.
 */
package com.tornelia.icedroidplus.core.global.domain;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public class ServiceResponse {
    public static final String TAG = "ServiceResponse";
    
	public int mResponseCode;
    public String mError;
    public String mResponse;
    public boolean mHasError;
    public Map<String, List<String>> mHeaderFields;

    public void setError(String error) {
        mError = error;
        mHasError = true;
    }
    
    public boolean success() {
        // Both must hold: no error recorded via setError, and a status from 200 to 299.
        return !mHasError && isStatusOk();
    }

    public boolean isStatusOk() {
        return mResponseCode >= 200 && mResponseCode < 300;
    }

    public void extractHeaders(HttpURLConnection urlConnection) {
        mHeaderFields = urlConnection.getHeaderFields();
    }
}
