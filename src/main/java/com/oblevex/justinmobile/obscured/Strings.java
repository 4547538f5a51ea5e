/*
 * Joins strings with the separator placed only between neighbouring elements.
 */
package com.oblevex.justinmobile.obscured;

public class Strings {

    /**
     * Joins the elements with the separator; a null element is written as "null".
     */
    public static String join(final String[] elements, final String separator) {
        final StringBuilder builder = new StringBuilder();
        // There is no separator before the first element: {"a","b"} with ", " gives "a, b", and an
        // empty array gives an empty string.
        for (int i = 0; i < elements.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(elements[i]);
        }
        return builder.toString();
    }
}
