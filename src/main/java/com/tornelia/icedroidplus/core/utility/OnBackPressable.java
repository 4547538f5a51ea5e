/*
 * A single abstract method, so a lambda can implement it.
 */
package com.tornelia.icedroidplus.core.utility;

/**
 * A screen part that handles the back key itself; true when it did.
 */
public interface OnBackPressable {
    boolean onBackPressed();
}
