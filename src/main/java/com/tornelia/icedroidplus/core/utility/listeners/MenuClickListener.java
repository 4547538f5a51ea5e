/*
 * Binds one sub-menu tile's View to a fixed menu; a click runs the full menu handling, with the
 * parent's system function as fallback.
 */
package com.tornelia.icedroidplus.core.utility.listeners;

import android.content.Context;
import android.view.View;

import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.fragments.BaseIceFragment;

/**
 * Click on one sub-menu tile: opens it by its own system function, else by its parent's.
 */
public class MenuClickListener extends MenuItemClickListener implements View.OnClickListener {
    private final GenericMenu menu;

    public MenuClickListener(Context context, String sysFunction, BaseIceFragment.ChangeFragmentListener changeFragmentListener, GenericMenu menu) {
        super(context, sysFunction, changeFragmentListener);
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        // The clicked View is ignored; the menu given at construction is always the one opened,
        // and the result is dropped.
        onItemClick(menu);
    }
}
