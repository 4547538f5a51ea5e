/*
 * Wraps the single result code a lock answered with. The code is stored as given and is never
 * checked.
 */
package com.oblevex.justinmobile.sdk.model;

/**
 * What the lock answered to an opening: one of the {@link com.oblevex.justinmobile.sdk.common.OpResult} codes.
 */
public class Result {

    private final int opResult;

    public Result(final int opResult) {
        this.opResult = opResult;
    }

    public int getOpResult() {
        return opResult;
    }

    @Override
    public String toString() {
        return "Result{opResult=" + opResult + "}";
    }
}
