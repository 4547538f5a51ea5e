/*
 * Checked exception with a message only; SecurePlugin.invoke wraps it in a PluginException.
 */
package com.telmerex.mobile.sdk.plugin2;

public final class CommandParseException extends Exception {
    public CommandParseException(String message) {
        super(message);
    }
}
