/*
 * A checked exception whose getMessage ignores any cause and returns the shared activation-failure
 * constant.
 */
package io.esper.devicesdk.exceptions;

import static io.esper.devicesdk.constants.ExceptionMessages.ACTIVATION_FAILED;

public class ActivationFailedException extends Exception {

    @Override
    public String getMessage() {
        return ACTIVATION_FAILED;
    }

}
