/*
 * A base class that subclasses extend with parsed fields; a failed request can return a bare
 * instance with only error set.
 */
package com.norrilin.acuantdocumentprocessing.model;

import com.norrilin.acuantcommon.model.Error;

/**
 * What a get-data request gives; error is null when the request succeeded.
 */
public class ProcessingResult {
    public Error error;
}
