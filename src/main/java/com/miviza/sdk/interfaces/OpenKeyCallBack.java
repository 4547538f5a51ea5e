/*
 * Listener through which an SDK client receives session and initialization success or failure,
 * mobile-key availability and key lists, and scan-stop results, with failures carrying an error
 * message.
 */
package com.miviza.sdk.interfaces;

import com.miviza.sdk.api.response.session.SessionResponse;

import java.util.ArrayList;

/**
 * Callback interface for OpenKey SDK results.
 *
 */
public interface OpenKeyCallBack {

    void sessionResponse(SessionResponse sessionResponse);
    void sessionFailure(String TAG, String errorMessage);
    void initializationSuccess();
    void initializationFailure(String errorMessage);
    void isKeyAvailable(boolean isAvailable, String mobileKey);
    void getOKCandOkModuleMobileKeysResponse(ArrayList<String> listOfMobileKey, Boolean isSuccess);
    void stopScan(boolean isSuccess, String errorMessage);

}
