/*
 * Two entry points that each take a GenericMenu and return a boolean; determineMenuAction adds a
 * skipPinCheck flag.
 */
package com.tornelia.icedroidplus.core.utility.listeners;

import com.tornelia.icedroidplus.core.domain.GenericMenu;

/**
 * Opens what a menu stands for; false when it did not (blocked or deferred).
 */
public interface IMenuItemClickListener {
    boolean onItemClick(GenericMenu menu);

    boolean determineMenuAction(GenericMenu menu, boolean skipPinCheck);
}
