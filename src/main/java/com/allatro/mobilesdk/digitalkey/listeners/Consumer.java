/*
 * Generic one-argument callback used by the listener interfaces.
 */
package com.allatro.mobilesdk.digitalkey.listeners;

/** Receives one value (null where a call completes without one). */
public interface Consumer<T> {
    void accept(T value);
}
