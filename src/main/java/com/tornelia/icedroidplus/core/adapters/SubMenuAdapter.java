/*
 * Specializes RecyclerMainMenuAdapter so that each menu entry's click listener is a
 * MenuClickListener carrying the sysFunction string given at construction, alongside the inherited
 * context and fragment-change listener.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.View;

import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.fragments.BaseIceFragment;
import com.tornelia.icedroidplus.core.utility.listeners.MenuClickListener;

import java.util.List;

public class SubMenuAdapter extends RecyclerMainMenuAdapter {

    private final String sysFunction;

    public SubMenuAdapter(Context context, List<GenericMenu> menuList, String sysFunction, BaseIceFragment.ChangeFragmentListener ChangeFragmentListener) {
        super(context, menuList, ChangeFragmentListener);
        this.sysFunction = sysFunction;
    }

    @Override
    public View.OnClickListener createClickListener(GenericMenu menu) {
        // Returns a new listener on each call, built from the fixed sysFunction and the given
        // menu.
        return new MenuClickListener(context, sysFunction, changeFragmentListener, menu);
    }

}
