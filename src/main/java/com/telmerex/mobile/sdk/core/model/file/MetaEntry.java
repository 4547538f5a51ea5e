/*
 * Holds one immutable metadata value with the key it sits under, either a system MetaKey or a
 * custom name. The has methods tell which of the two is present by checking it for null.
 */
package com.telmerex.mobile.sdk.core.model.file;

import com.telmerex.mobile.sdk.model.file.MetaKey;
import com.telmerex.mobile.sdk.model.file.MetaValue;

/**
 * One metadata entry of a key file as the core keeps it: a value under a system key or under a
 * custom name.
 */
public final class MetaEntry {
    private final MetaKey metaKey;
    private final String name;
    private final MetaValue value;

    /**
     * Nothing checks that exactly one of metaKey and name is given, so both or neither may be
     * present.
     */
    public MetaEntry(MetaKey metaKey, String name, MetaValue value) {
        this.metaKey = metaKey;
        this.name = name;
        this.value = value;
    }

    public MetaValue getValue() {
        return value;
    }

    public boolean hasMetaKey() {
        return metaKey != null;
    }

    public MetaKey getMetaKey() {
        return metaKey;
    }

    public boolean hasName() {
        return name != null;
    }

    public String getName() {
        return name;
    }
}
