/*
 * A checked exception whose getMessage always returns the shared removable-storage path text.
 */
package io.esper.devicesdk.exceptions;

import static io.esper.devicesdk.constants.ExceptionMessages.PATH_NOT_FOUND;

public class PathNotFoundException extends Exception {

    @Override
    public String getMessage() {
        return PATH_NOT_FOUND;
    }
}
