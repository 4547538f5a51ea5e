/*
 * Binds one GenericMenu at construction and, on a view click, passes it to onItemClick inherited
 * from MainMenuItemClickListener, which receives the context and fragment-change listener.
 */
package com.tornelia.icedroidplus.core.utility.listeners;

import android.content.Context;
import android.view.View;

import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.fragments.BaseIceFragment;

/**
 * Click on one home-menu tile (tablet row): opens its menu.
 */
public class MainMenuClickListener extends MainMenuItemClickListener implements View.OnClickListener {
    private final GenericMenu menu;

    public MainMenuClickListener(Context context, BaseIceFragment.ChangeFragmentListener changeFragmentListener, GenericMenu menu) {
        super(context, changeFragmentListener);
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        // The boolean returned by onItemClick is discarded.
        onItemClick(menu);
    }
}
