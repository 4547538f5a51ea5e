/*
 * Maps a Joda day number to its constant by array index.
 */
package com.tornelia.icedroidplus.core.enums;

/**
 * Days as the store's menu periods name them ("MONDAY" … "SUNDAY"), numbered as Joda numbers them
 * (1 = Monday … 7 = Sunday).
 */
public enum DayOfWeek {
    MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY;

    public static DayOfWeek fromValue(int jodaDayOfWeek) {
        // For example, 3 maps to values()[2], which is WEDNESDAY. Numbers outside 1 to 7 throw
        // ArrayIndexOutOfBoundsException.
        return values()[jodaDayOfWeek - 1];
    }

    public String getName() {
        return name();
    }
}
