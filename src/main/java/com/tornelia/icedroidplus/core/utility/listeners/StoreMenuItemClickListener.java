/*
 * Handles taps on store menu entries, whether they come from an AdapterView row or a direct
 * GenericMenu call, and sends both through determineMenuAction. That method copies the shared menu
 * times onto the chosen menu and its sub-menus and records the selection. It then does one of
 * three things: shows a pay wall for a premium menu the guest may not use, opens a
 * StoreItemsFragment through the change-fragment listener, or, when the menu is disabled, offers
 * to clear the cart. Clearing the cart sets isEnabled to true and runs the same routine again, so
 * that state carries over to later clicks.
 */
package com.tornelia.icedroidplus.core.utility.listeners;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tornelia.android.widget.IceAlertDialog;
import com.tornelia.icedroidplus.core.activities.StoreIceActivity;
import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.domain.StoreMenu;
import com.tornelia.icedroidplus.core.domain.StoreMenuTime;
import com.tornelia.icedroidplus.core.fragments.BaseIceFragment;
import com.tornelia.icedroidplus.core.fragments.PayWallDialogFragment;
import com.tornelia.icedroidplus.core.fragments.StoreItemsFragment;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.ActivityAccess;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import java.util.ArrayList;
import java.util.List;

public class StoreMenuItemClickListener extends AbsClickListener implements IMenuItemClickListener {
    public static final String TAG = "StoreMenuItemClickListener";

    private final Context context;
    private final Fragment fragment;
    private final String parent;
    private final List<GenericMenu> subMenus;
    private final List<StoreMenuTime> times;
    private final BaseIceFragment.ChangeFragmentListener changeFragmentListener;

    /**
     * Not final because the clear-order button in the unavailable dialog switches it to true.
     */
    private boolean isEnabled;

    /**
     * Takes its context from requireContext, so the fragment must already be attached when this
     * listener is built.
     */
    public StoreMenuItemClickListener(Fragment fragment, String parent, List<GenericMenu> subMenus, List<StoreMenuTime> times, BaseIceFragment.ChangeFragmentListener changeFragmentListener, boolean isEnabled) {
        this.fragment = fragment;
        this.context = fragment.requireContext();
        this.parent = parent;
        this.subMenus = subMenus;
        this.changeFragmentListener = changeFragmentListener;
        this.isEnabled = isEnabled;
        this.times = times;
    }

    /**
     * Leaves fragment null. showPayWall casts this context to FragmentActivity, so a premium tap
     * needs an activity context.
     */
    public StoreMenuItemClickListener(Context context, String parent, List<GenericMenu> subMenus, List<StoreMenuTime> times, BaseIceFragment.ChangeFragmentListener changeFragmentListener, boolean isEnabled) {
        this.fragment = null;
        this.context = context;
        this.parent = parent;
        this.subMenus = subMenus;
        this.changeFragmentListener = changeFragmentListener;
        this.isEnabled = isEnabled;
        this.times = times;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter item must be a GenericMenu or the cast throws; the boolean result is dropped
        // here.
        GenericMenu selectedMenu = (GenericMenu) parent.getItemAtPosition(position);
        onItemClick(selectedMenu);
    }

    @Override
    public boolean onItemClick(final GenericMenu menu) {
        // When the inherited guard rejects the click, nothing is recorded or shown and false is
        // returned.
        if (!isSafeToHandleClick()) {
            return false;
        } else {
            return determineMenuAction(menu, false);
        }
    }

    @Override
    public boolean determineMenuAction(final GenericMenu selectedMenu, boolean skipPinCheck) {
        IceLogger.d(TAG, "clicked function: " + selectedMenu.systemFunction);
        // Times are stamped only when the tapped menu is a StoreMenu and times is non-null;
        // subMenus must then be non-null, since it is iterated without a check.
        if (selectedMenu instanceof StoreMenu && times != null) {
            ((StoreMenu) selectedMenu).menuTimes = times;
            for (GenericMenu generic : subMenus) {
                if (generic instanceof StoreMenu) {
                    ((StoreMenu) generic).menuTimes = times;
                }
            }
        }

        // Recording happens before the premium check, so taps that end at the pay wall are still
        // logged.
        ActivityAccess.getInstance().recordActivity(
                GlobalSettings.getInstance().icsUrl,
                selectedMenu.title,
                selectedMenu.id,
                GuestUserInfo.getInstance().guestUserId);
        ActivityAccess.getInstance().onMenuSelected(selectedMenu);

        // Premium menus stop here with false; the pay wall receives this listener so it can call
        // back into the menu flow.
        if (selectedMenu.isPremium && !GuestUserInfo.getInstance().isPremiumAllowed()) {
            showPayWall(selectedMenu);
            return false;
        }

        if (isEnabled) {
            Bundle args = new Bundle();
            args.putParcelable("selectedMenu", selectedMenu);
            // The cast requires subMenus to be an ArrayList at runtime; another List type throws
            // ClassCastException.
            args.putParcelableArrayList("menus", (ArrayList<? extends Parcelable>) subMenus);
            StoreItemsFragment btm = new StoreItemsFragment();
            btm.setArguments(args);
            if (times != null) {
                // Menu times go into the shared cart before getMenuTime is called, so the time
                // used for the title is picked from this menu's times.
                StoreIceActivity.CART.currentMenuTimes = times;
                StoreMenuTime time = StoreIceActivity.CART.getMenuTime();
                // On a tablet with a current time, parent "Breakfast" becomes "<b>Breakfast</b> "
                // followed by the locale-formatted start and end joined by " - ". On phones, the
                // plain parent is used.
                if (Utility.isTabletDevice(context) && time != null) {
                    navigateFragment(btm, "<b>" + parent + "</b> " + IceCalendarManager.printTimeWithLocale(context, time.startTime) + " - " + IceCalendarManager.printTimeWithLocale(context, time.endTime));
                } else {
                    navigateFragment(btm, parent);
                }
            } else if (Utility.isTabletDevice(context)) {
                navigateFragment(btm, "<b>" + parent + "</b>");
            } else {
                navigateFragment(btm, parent);
            }
            // Returns true whenever the fragment was built, even if no change-fragment listener is
            // set and nothing navigates.
            return true;
        } else {
            //Ask if they'd like to dismiss the message and continue on or clear their order
            final IceAlertDialog dialog = new IceAlertDialog(context);
            dialog.setMessage(IceDescriptions.get("stores", "menuUnavailableText"));
            dialog.setGrayButton(IceDescriptions.get("stores", "dismissLabel"));
            dialog.setGrayButtonClickListener(v -> dialog.dismiss());
            dialog.setRedButton(IceDescriptions.get("stores", "clearOrderLabel"));
            // Cancels the order, empties the cart, then re-enters determineMenuAction with
            // isEnabled now true, so the second pass reaches navigation unless the pay wall
            // applies.
            dialog.setRedButtonClickListener(v -> {
                ActivityAccess.getInstance().onOrderCanceled(StoreIceActivity.CART);
                StoreIceActivity.CART.clearCart();
                dialog.dismiss();
                isEnabled = true;
                determineMenuAction(selectedMenu, skipPinCheck);
            });
            dialog.show();
        }
        // Returned at once for a disabled menu, while the dialog is still open.
        return false;
    }

    private void navigateFragment(BaseIceFragment fragment, String title) {
        // With no listener, navigation is silently skipped.
        if (changeFragmentListener != null)
            changeFragmentListener.changeFragment(fragment, title, null, 3.0f);
    }

    private void showPayWall(GenericMenu selectedMenu) {
        Bundle args = new Bundle();
        args.putParcelable("menu", selectedMenu);
        PayWallDialogFragment dialogFragment = new PayWallDialogFragment();
        dialogFragment.setArguments(args);
        dialogFragment.setMenuListener(this);
        // The pay wall goes on the activity's fragment manager rather than a fragment's child
        // manager, which works for both constructors.
        dialogFragment.show(((FragmentActivity) context).getSupportFragmentManager(), "PayWallDialogFragment");
    }
}
