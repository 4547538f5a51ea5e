package com.norrilin.acuantimagepreparation.service;

/**
 * <h1>NetworkListener</h1>
 * This interface should be implemented to get the
 * result of the web request from the service.
 */
@Deprecated
public interface NetworkListener {

    /**
     * The code is -1 when no HTTP status was received.
     */
    @Deprecated
    void networkRequestCompleted(String responseText,int responseCode);

}
