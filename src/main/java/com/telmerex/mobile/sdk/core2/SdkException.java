package com.telmerex.mobile.sdk.core2;

/**
 * Custom exception class which contains an SdkStatus object with detail error information.
 */
public abstract class SdkException  extends Exception {

    /**
     * Set only in the constructors, and it may be null if a caller passes null.
     */
    private SdkStatus status;

    public SdkException(SdkStatus status){
        this.status = status;
    }

    public SdkException(SdkStatus status, Throwable cause){
        // The cause becomes the message source, because no message is given.
        super(cause);
        this.status = status;
    }

    /**
     * Returns associated status object with detail error information which caused this exception.
     * @return Status object.
     */
    public SdkStatus getStatus(){
        return this.status;
    }

}
