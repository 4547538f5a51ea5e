/*
 * Unchecked error for formula evaluation; LuxEstimator rethrows it as the checked
 * ProcessingException.
 */
package com.jallelor.sdk.lighting;

class EvaluationException extends RuntimeException {

    public EvaluationException(String message) {
        super(message);
    }

}
