/*
 * Converts a claim's single-character colour codes to Android ARGB colour ints through one switch
 * and keeps no state.
 */
package com.jallelor.sdk.core.claim;

import android.graphics.Color;

/**
 * The colours a claim names by one character.
 */
public final class ClaimHelper {
    private ClaimHelper() {
    }

    /**
     * '0' black, '1' white, 'r', 'g', 'b', 'c', 'm', 'y' their colours; any other character is
     * black (no light).
     */
    public static int colourToCode(char colour) {
        switch (colour) {
            case '1': return Color.WHITE;
            case 'r': return Color.RED;
            case 'g': return Color.GREEN;
            case 'b': return Color.BLUE;
            case 'c': return Color.CYAN;
            case 'm': return Color.MAGENTA;
            case 'y': return Color.YELLOW;
            // '0' has no case of its own and arrives here like every unlisted character, so no
            // input ever fails.
            default: return Color.BLACK;
        }
    }
}
