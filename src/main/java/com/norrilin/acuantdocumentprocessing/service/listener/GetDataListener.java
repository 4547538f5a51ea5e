/*
 * May receive a subclass or a bare ProcessingResult, so check error before casting or reading
 * fields.
 */
package com.norrilin.acuantdocumentprocessing.service.listener;

import com.norrilin.acuantdocumentprocessing.model.ProcessingResult;

/** Called on the main thread when the request has finished. */
public interface GetDataListener {
    void processingResultReceived(ProcessingResult result);
}
