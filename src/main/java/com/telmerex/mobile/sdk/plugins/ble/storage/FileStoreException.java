/*
 * Checked exception of the plugin's file store. It carries a message and, optionally, the failure
 * that caused it.
 */
package com.telmerex.mobile.sdk.plugins.ble.storage;

/**
 * A file of the plugin's store could not be parsed, read or saved.
 */
public class FileStoreException extends Exception {
    public FileStoreException(String message) {
        super(message);
    }

    public FileStoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
