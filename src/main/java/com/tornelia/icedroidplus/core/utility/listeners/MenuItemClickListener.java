/*
 * Reuses all of MainMenuItemClickListener and changes only how a menu's system function is chosen.
 */
package com.tornelia.icedroidplus.core.utility.listeners;

import android.content.Context;

import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.fragments.BaseIceFragment;
import com.tornelia.icedroidplus.core.global.utility.Utility;

/**
 * Opens a sub-menu's item: by the item's own system function, else by its parent's.
 */
public class MenuItemClickListener extends MainMenuItemClickListener {
    private final String sysFunction;

    public MenuItemClickListener(Context context, String sysFunction, BaseIceFragment.ChangeFragmentListener changeFragmentListener) {
        super(context, changeFragmentListener);
        this.sysFunction = sysFunction;
    }

    @Override
    protected String systemFunctionOf(GenericMenu menu) {
        // Null and empty both count as missing; e.g. an item with systemFunction "" under a
        // "Dining" parent opens the store activity, while one with "Profile" opens the profile
        // screen.
        return Utility.isStringNullOrEmpty(menu.systemFunction) ? sysFunction : menu.systemFunction;
    }
}
