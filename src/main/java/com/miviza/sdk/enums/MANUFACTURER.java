package com.miviza.sdk.enums;

/**
 * Enum for manufacturer
 *
 */
public enum MANUFACTURER {
    /**
     * Only one manufacturer value is defined, so any switch over this enum has a single case.
     */
    DRK
}
