/*
 * A checked exception whose getMessage always returns the shared inactive-SDK text from
 * ExceptionMessages.
 */
package io.esper.devicesdk.exceptions;

import static io.esper.devicesdk.constants.ExceptionMessages.INACTIVE_SDK;

public class InactiveSDKException extends Exception {

    @Override
    public String getMessage() {
        return INACTIVE_SDK;
    }

}
