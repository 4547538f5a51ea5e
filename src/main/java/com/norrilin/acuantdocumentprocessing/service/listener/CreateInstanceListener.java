/*
 * A single callback giving the new instance id and an Error that describes any failure.
 */
package com.norrilin.acuantdocumentprocessing.service.listener;

import com.norrilin.acuantcommon.model.Error;

/** Called on the main thread when the request has finished. */
public interface CreateInstanceListener {
    void instanceCreated(String instanceId, Error error);
}
