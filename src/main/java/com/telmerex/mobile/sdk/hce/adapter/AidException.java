package com.telmerex.mobile.sdk.hce.adapter;

/**
 * Thrown when an AID cannot be built from a service entry.
 */
public class AidException extends HceException
{
    /**
     * Accepts a throwable to wrap as a HceException to be thrown.
     *
     * @param throwable
     *            the source exception to be thrown.
     */
    public AidException(Throwable throwable)
    {
        super(throwable);
    }
}
