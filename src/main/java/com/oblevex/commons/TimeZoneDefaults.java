/*
 * Holds one shared UTC TimeZone constant; the private constructor prevents instantiation.
 */
package com.oblevex.commons;

import java.util.TimeZone;

/**
 * Time zone used where local times are turned off.
 */
public final class TimeZoneDefaults {

    public static final TimeZone DEFAULT_TIME_ZONE = TimeZone.getTimeZone("UTC");

    private TimeZoneDefaults() {
    }
}
