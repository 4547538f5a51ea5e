/*
 * Static helpers that convert between strings, hex and byte arrays, pad and join text, parse
 * numbers with fallback values, and compare strings while tolerating null. Most return null, an
 * empty string or a caller-supplied default instead of throwing, so callers check the result.
 */
package com.brivono.fs.trframework;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Internal string utilities shared by multiple classes
 */
final class StringUtil {
    /**
     * Converts a hex string to a byte array.
     *
     * @param hexString A string in ordered hex byte format.
     * @return A sequence of bytes, or null if the string is null or not hex.
     */
    public static byte[] hexToBytes(String hexString) {
        if (hexString == null)
            return null;

        byte[] byteBuffer;
        try {
            // Pad odd-length strings with a leading zero.
            if ((hexString.length() % 2) != 0)
                hexString = '0' + hexString;

            // An odd length has already been padded, so "ABC" becomes "0ABC" and yields 0A BC.
            byteBuffer = new byte[hexString.length() / 2];

            for (int o = 0; o < byteBuffer.length; o++) {
                int fromIndex = 2 * o;
                // Each pair parses to 0 to 255, and the cast keeps the low eight bits, so "FF"
                // becomes -1. A non-hex pair throws NumberFormatException, and null is returned.
                byteBuffer[o] = (byte) Integer.parseInt(
                        hexString.substring(fromIndex, fromIndex + 2), 16);
            }

            return byteBuffer;
        } catch (NumberFormatException ex) {
            // Invalid hex yields null.
        }

        return null;
    }

    /**
     * Gets the Latin-1 bytes from a string.
     *
     * @param origString The string to convert.
     * @return The resulting bytes, or null if there was an error.
     */
    public static byte[] latin1Bytes(String origString) {
        if (origString == null)
            return null;

        try {
            // Latin-1 uses one byte per character; characters above U+00FF are replaced by '?'.
            return origString.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException ex) {
            // Unsupported encoding yields null.
        }

        return null;
    }

    /**
     * Converts a byte array to a hex string -- suitable for display purposes.
     *
     * @param rbytes An ordered sequence of bytes.
     * @return rbytes in upper-case hex, or an empty string if rbytes is null.
     */
    public static String bytesToHex(byte[] rbytes) {
        return rbytes == null ? "" : bytesToHexRange(rbytes, 0, rbytes.length);
    }

    /**
     * Converts a portion of an array of bytes to a hex string -- suitable for display purposes.
     *
     * @param byteArray An ordered sequence of bytes (possibly null).
     * @param offset    The position in the source array to start at.
     * @param length    The number of bytes to convert.
     * @return The bytes in upper-case hex, or an empty string if byteArray is null.
     */
    public static String bytesToHexRange(byte[] byteArray, int offset, int length) {
        StringBuilder hex = new StringBuilder();

        if (byteArray != null) {
            // offset and length are not checked, and a range past the array throws
            // ArrayIndexOutOfBoundsException.
            for (int i = offset; i < offset + length; ++i) {
                // Masking with 0xff keeps negative bytes positive, and the pad keeps two digits:
                // -1 gives "ff" and 5 gives "05", upper-cased at the end.
                String thisByte = Integer.toHexString(byteArray[i] & 0xff);
                if (thisByte.length() < 2)
                    thisByte = '0' + thisByte;
                hex.append(thisByte);
            }
        }

        return hex.toString().toUpperCase();
    }

    /**
     * Translates bytes into a string, one character per byte. The conversion stops at the end of
     * the array, after length bytes, or at the first zero byte.
     *
     * @param b8EncodedString A source array of bytes.
     * @param offset          The position in the array to start at.
     * @param length          A maximum number of bytes to convert.
     * @return A string, or an empty string if offset is less than zero or b8EncodedString is null.
     */
    public static String bytesToAsciiRange(byte[] b8EncodedString, int offset, int length) {
        if ((b8EncodedString == null) || (offset < 0))
            return "";

        int offsetAndLength = offset + length;
        int validRangeMax = b8EncodedString.length;
        StringBuilder encodedString = new StringBuilder();
        int currentByte = offset;
        // Stops at the array end, after length bytes, or at a zero byte, so zero padding is
        // dropped: 41 E9 00 42 gives "Aé".
        while ((currentByte < validRangeMax) && (currentByte < offsetAndLength) &&
                (b8EncodedString[currentByte] != 0)) {
            // Each byte maps to the character with the same code, which inverts latin1Bytes for
            // characters up to U+00FF.
            final int positiveByte = (b8EncodedString[currentByte] & 0xFF);
            encodedString.append((char) positiveByte);
            currentByte++;
        }

        return encodedString.toString();
    }

    /**
     * Prefixes the string so that it reaches a certain minimum length.
     *
     * @param theString  The original string.
     * @param prefixChar The left-hand side prefix.
     * @param length     The minimum length of the returned string.
     * @return A string at least "length" characters long.
     */
    public static String padLeft(String theString, char prefixChar, int length) {
        final StringBuilder result = new StringBuilder();
        // A null string appends "null", and a longer string is never truncated.
        result.append(theString);

        while (result.length() < length) {
            // Inserts one prefix character at a time at the front, so ("7", '0', 3) gives "007".
            result.insert(0, prefixChar);
        }

        return result.toString();
    }

    /**
     * Converts an integer to a zero-padded String.
     *
     * @param number    The number to convert.
     * @param minLength The minimum length of the returned string.
     * @return A zero padded string value.
     */
    public static String zeroPadInt(int number, int minLength) {
        return padLeft(String.valueOf(number), '0', minLength);
    }

    /**
     * Converts an integer to a String of binary characters representing
     * an unsigned integer.
     *
     * @param intValue The number to convert.
     * @return A String containing '1' or '0' characters with the highest
     * order character first.
     */
    public static String toBinaryString(int intValue) {
        final StringBuilder binaryString = new StringBuilder();

        // Always 32 characters, from bit 31 down to bit 0. So 5 gives 29 zeros then "101", and
        // negative numbers start with '1'.
        for (int b = 31; b >= 0; b--) {
            String nextBit = ByteUtil.hasFlag(intValue, 1 << b) ? "1" : "0";
            binaryString.append(nextBit);
        }

        return binaryString.toString();
    }

    /**
     * Gets a byte[] representation of a string using a specified character set.
     *
     * @param s       The string to convert.
     * @param charset The character set.
     * @return A byte[] using the specified character set or null if an exception is thrown or
     * if a param is null.
     */
    public static byte[] getBytesWithCharset(String s, String charset) {
        byte[] result = null;

        if ((s != null) && (charset != null)) {
            try {
                // An unknown charset name throws and is ignored, leaving null.
                result = s.getBytes(charset);
            } catch (Exception ignore) {
            }
        }

        return result;
    }

    /**
     * Gets a string representation of a byte[] using a specified character set.
     *
     * @param rawBytes A byte[] to use to generate the string with the specified character set.
     * @param charset  The charset encoding.
     * @return The string with the specified character set or null if an exception is thrown or
     * if a param is null.
     */
    public static String newStringWithCharset(byte[] rawBytes, String charset) {
        String result = null;

        if ((rawBytes != null) && (charset != null)) {
            try {
                // This constructor replaces malformed input instead of throwing, so only an
                // unknown charset name leaves null.
                result = new String(rawBytes, charset);
            } catch (Exception ignore) {
            }
        }

        return result;
    }

    /**
     * @param s A string to convert.
     * @return A byte[] using UTF-8 character set or null if an exception is thrown or if a param
     * is null.
     */
    public static byte[] utf8Bytes(String s) {
        return getBytesWithCharset(s, "UTF-8");
    }

    /**
     * @param utf8Bytes A byte[] to use to generate the UTF-8 string.
     * @return The UTF-8 string or null if an exception is thrown or if a param is null.
     */
    public static String utf8String(byte[] utf8Bytes) {
        return newStringWithCharset(utf8Bytes, "UTF-8");
    }

    /**
     * Joins an array of strings, appending the separator after every entry.
     *
     * @param theStrings The source array of items to join (elements can be null).
     * @param separator  A separator to append after each value.
     * @return An empty string if theStrings is null; otherwise, every entry in theStrings
     * followed by the separator.
     */
    public static String joinStrings(String[] theStrings, String separator) {
        StringBuilder joiner = new StringBuilder();
        if (theStrings != null) {
            // A null separator acts as an empty one.
            if (separator == null)
                separator = "";

            for (String s : theStrings) {
                // The separator follows every entry, including the last: {"a", "b"} with "," gives
                // "a,b,". Null entries become "null".
                joiner.append(s).append(separator);
            }
        }

        return joiner.toString();
    }

    /**
     * Converts a string to a long, except returns a default on error.
     *
     * @param theString The string to convert.
     * @param altValue  The value that will be returned if theString cannot be converted to
     *                  a number.
     * @return The converted value or altValue if theString is null, empty or not a number.
     */
    public static long parseLongOr(String theString, long altValue) {
        // A leading sign is accepted. Spaces or a value beyond the long range throw
        // NumberFormatException and give altValue.
        if (theString != null) {
            if (!theString.equals("")) {
                try {
                    return Long.parseLong(theString, 10);
                } catch (NumberFormatException parseFailed) {
                    return altValue;
                }
            }
        }

        return altValue;
    }

    /**
     * Converts a string to a boxed long, except returns a default on error.
     *
     * @param theString A string to convert.
     * @param altValue  A boxed value to use if the string cannot be converted.
     * @return A boxed number or altValue if theString is null, is empty, or not a number.
     */
    public static Long parseLongOrBoxed(String theString, Long altValue) {
        // Follows the same rules as parseLongOr, but altValue may itself be null.
        if (theString != null) {
            if (!theString.equals("")) {
                try {
                    return Long.parseLong(theString, 10);
                } catch (NumberFormatException parseFailed) {
                    return altValue;
                }
            }
        }

        return altValue;
    }

    public static boolean isEmpty(String theString) {
        return theString == null || theString.length() <= 0;
    }

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Converts a list of strings to an array of strings.
     *
     * @param theStringList The source string list to convert to an array.
     * @return An array of strings with the same contents as theStringList.
     */
    static String[] toStringArray(ArrayList<String> theStringList) {
        // toArray fills the pre-sized array in list order, and a null list throws.
        String[] result = new String[theStringList.size()];
        theStringList.toArray(result);
        return result;
    }

    /**
     * Retrieve a substring from the end of the provided string of the
     * provided length.
     *
     * @param str the input string in question
     * @param maxEnd the maximum number of characters to include from the end of the string.
     * @return the last characters in the string
     */
    static String takeLast(String str, int maxEnd){
        // "abcdef" with maxEnd 3 gives "def"; a string no longer than maxEnd is returned whole.
        if(str.length() > maxEnd) {
            return str.substring(str.length() - maxEnd, str.length());
        } else {
            return str;
        }
    }

    static boolean isNotEmpty(String theString) {
        return !isEmpty(theString);
    }

    static boolean equals(String a, String b) {
        // Two nulls are equal; a null and a non-null value are not.
        return a == null ? b == null : a.equals(b);
    }

    static boolean areEqual(String a, String b) {
        return equals(a, b);
    }

    static boolean matches(String expected, String actual) {
        // Compares without regard to case, and a null expected never matches, even when actual is
        // null.
        return expected != null && expected.equalsIgnoreCase(actual);
    }

    static String join(Iterable<String> parts, String separator) {
        final StringBuilder sb = new StringBuilder();
        for (final String part : parts) {
            // The separator is added only after something has been written, so empty leading parts
            // add none. ["", "a"] gives "a", while ["a", "", "b"] gives "a,,b".
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(part);
        }
        return sb.toString();
    }

    static String toHexString(long value, int width) {
        // Long.toHexString treats the value as unsigned: 255 with width 4 gives "00FF", and -1
        // gives sixteen F's.
        return padLeft(Long.toHexString(value).toUpperCase(java.util.Locale.US), '0', width);
    }

    static long parseLongOr(String theString, int radix, long altValue) {
        try {
            // Unlike the two-argument overload, an empty string reaches parseLong and fails there,
            // which still gives altValue.
            return theString == null ? altValue : Long.parseLong(theString, radix);
        } catch (NumberFormatException parseFailed) {
            return altValue;
        }
    }

    /**
     * Text of a value for the log: hex for byte arrays, "null" for null, else its toString.
     */
    static String describe(Object value) {
        // Null is not a byte[], so it falls through to String.valueOf and becomes "null".
        if (value instanceof byte[]) {
            return bytesToHex((byte[]) value);
        }
        return String.valueOf(value);
    }
}
