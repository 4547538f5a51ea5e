/*
 * Thrown when the plugin's store holds no file under the requested id; the message carries the id.
 */
package com.telmerex.mobile.sdk.plugins.ble.storage;

/**
 * The plugin's store holds no file under the requested id.
 */
public class FileNotFoundException extends FileStoreException {
    public FileNotFoundException(String message) {
        super(message);
    }
}
