/*
 * Shows a premium notice for the menu passed as argument "menu", with open and close buttons. Open
 * checks GuestUserInfo's premium flag at click time. When that is allowed and a menu listener is
 * set, it dismisses and asks the listener to act on the menu with true as the second argument.
 * Otherwise it replaces the message with the unavailable text and stays open. All texts come from
 * the stores descriptions.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.listeners.IMenuItemClickListener;

/**
 * Tells the guest that a menu (argument "menu") is premium. The menu opens from here only once the
 * guest's stay allows premium (as ICS says at login); this screen grants nothing.
 */
public class PayWallDialogFragment extends BaseIceDialogFragment {
    private GenericMenu menu;
    private IMenuItemClickListener menuListener;
    private TextView title;
    private TextView message;
    private Button open;
    private Button close;

    public void setMenuListener(IMenuItemClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, R.layout.pay_wall_dialog_layout);
    }

    @Override
    protected void loadFragment() {
        // requireArguments throws when the fragment was created without arguments; a missing
        // "menu" key leaves menu null.
        menu = requireArguments().getParcelable("menu");
        title = view.findViewById(R.id.paywall_title);
        message = view.findViewById(R.id.paywall_message);
        open = view.findViewById(R.id.paywall_open);
        close = view.findViewById(R.id.paywall_close);
        close.setOnClickListener(v -> dismissAllowingStateLoss());
        open.setOnClickListener(v -> {
            if (GuestUserInfo.getInstance().isPremiumAllowed() && menuListener != null) {
                // Dismissed before the listener runs, so whatever it opens appears without this
                // dialog above it.
                dismissAllowingStateLoss();
                menuListener.determineMenuAction(menu, true);
            } else {
                message.setText(IceDescriptions.get("stores", "premiumUnavailableText"));
            }
        });
    }

    @Override
    protected void setIceDescriptions() {
        // Uses the views found in loadFragment, so that must have run first; a null menu shows an
        // empty title.
        title.setText(menu == null ? "" : menu.title);
        message.setText(IceDescriptions.get("stores", "premiumMenuText"));
        open.setText(IceDescriptions.get("stores", "premiumOpenLabel"));
        close.setText(IceDescriptions.get("stores", "dismissLabel"));
    }
}
