/*
 * A single callback; success tells whether the instance was deleted.
 */
package com.norrilin.acuantdocumentprocessing.service.listener;

/** Called on the main thread when the request has finished. */
public interface DeleteListener {
    void instanceDeleted(boolean success);
}
