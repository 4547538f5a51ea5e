/*
 * A single callback; UploadImageService passes on classification and error to its own listener and
 * ignores classified.
 */
package com.norrilin.acuantdocumentprocessing.service.listener;

import com.norrilin.acuantcommon.model.Error;
import com.norrilin.acuantdocumentprocessing.model.Classification;

/** Called on the main thread when the request has finished. */
public interface DocumentClassificationListener {
    void documentClassified(Boolean classified, Classification classification, Error error);
}
