/*
 * Formats integers with the digits and grouping of the locale that GlobalSettings gives, and turns
 * such digits back into ASCII. Each call reads the locale anew, so a change of display locale
 * applies from the next call.
 */
package com.tornelia.icedroidplus.core.global.utility;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

/**
 * Numbers shown in the display locale's digits, and read back into plain digits.
 */
public final class IceNumberManager {
    private IceNumberManager() {
    }

    public static String formatNumber(int number) {
        return NumberFormat.getIntegerInstance(GlobalSettings.getInstance().getLocale()).format(number);
    }

    public static String formatNumber(int number, String pattern) {
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(GlobalSettings.getInstance().getLocale())).format(number);
    }

    /**
     * Text that does not parse as an int after trimming comes back unchanged instead of failing,
     * including null and values beyond the int range.
     */
    public static String formatNumber(String number) {
        try {
            return formatNumber(Integer.parseInt(number.trim()));
        } catch (Exception e) {
            return number;
        }
    }

    /** Locale digits back to ASCII digits ("٠٧" gives "07"). */
    public static String convertToInternal(String number) {
        if (number == null) return null;
        StringBuilder builder = new StringBuilder(number.length());
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            int digit = Character.digit(c, 10);
            // Only characters that are decimal digits in some script are replaced, each by the
            // ASCII digit of the same value; signs, separators and letters pass through unchanged.
            builder.append(Character.isDigit(c) && digit >= 0 ? (char) ('0' + digit) : c);
        }
        return builder.toString();
    }
}
