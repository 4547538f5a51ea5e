/*
 * A single-method callback that receives a finished facial match, whether it succeeded or failed,
 * as one FacialMatchResult.
 */
package com.norrilin.acuantfacematchsdk.service;

import com.norrilin.acuantfacematchsdk.model.FacialMatchResult;

/** Called on the main thread with the match result, or with a result carrying the error. */
public interface FacialMatchListener {
    void facialMatchFinished(FacialMatchResult result);
}
