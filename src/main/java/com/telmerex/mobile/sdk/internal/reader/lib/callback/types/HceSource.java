/*
 * Tags each HceCallback event with the library it comes from.
 */
package com.telmerex.mobile.sdk.internal.reader.lib.callback.types;

/**
 * Which library an event of the reader bridge comes from.
 */
public enum HceSource {
    LibSourceBle,
    LibSourceHce
}
