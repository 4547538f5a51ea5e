/*
 * Turns a tapped menu into something opened. determineMenuAction checks premium access first, then
 * looks the system function up in FRAGMENT_SCREENS and ACTIVITY_SCREENS, then falls back to a grid
 * of the menu's children, and last to its link. Fragment screens are built by class name through
 * the host's FragmentFactory, then either shown as dialogs or handed to changeFragmentListener.
 * Activity screens and links both go through start. Every click uses the context and listener
 * given at construction, and subclasses change only which system function a menu is opened by.
 */
package com.tornelia.icedroidplus.core.utility.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tornelia.icedroidplus.core.domain.ArrivalsDeparturesInfo;
import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.domain.Radio;
import com.tornelia.icedroidplus.core.fragments.AllMenusFragment;
import com.tornelia.icedroidplus.core.fragments.BaseIceFragment;
import com.tornelia.icedroidplus.core.fragments.RadioStationDialogFragment;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceRadioManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens what a home menu stands for, by its system function: a screen shown in the host (through
 * the change-fragment listener), a dialog, an activity of its own, the grid of its sub-menus or
 * its link. Screens are named by class so that each is opened as it is built.
 */
public class MainMenuItemClickListener extends AbsClickListener implements IMenuItemClickListener {
    public static final String TAG = "MainMenuItemClickListener";

    /** Extra (and fragment argument) carrying the menu that opened a screen. */
    public static final String SELECTED_MENU = "selectedMenu";

    /**
     * Package prefix joined to each simple class name below; a class that is not found there makes
     * openFragment log and return false instead of failing at build time.
     */
    private static final String FRAGMENTS = "com.tornelia.icedroidplus.core.fragments.";
    private static final String STORE_ACTIVITY = "com.tornelia.icedroidplus.core.activities.StoreIceActivity";

    /** Screens hosted as fragments (or shown as dialogs), by system function. */
    static final Map<String, String> FRAGMENT_SCREENS = new HashMap<>();
    /** Screens that are activities of their own, by system function. */
    static final Map<String, String> ACTIVITY_SCREENS = new HashMap<>();

    static {
        // Keys are exact system-function strings and lookups are case-sensitive, so "messages"
        // would find nothing.
        FRAGMENT_SCREENS.put("Messages", FRAGMENTS + "MessagesFragment");
        FRAGMENT_SCREENS.put("Profile", FRAGMENTS + "ProfileFragment");
        FRAGMENT_SCREENS.put("Languages", FRAGMENTS + "LanguagesFragment");
        FRAGMENT_SCREENS.put("Requests", FRAGMENTS + "RequestFragment");
        // A dialog fragment, so openFragment shows it as a dialog and starts loading its stations.
        FRAGMENT_SCREENS.put("Radio", FRAGMENTS + "RadioStationDialogFragment");
        // The info screens.
        FRAGMENT_SCREENS.put("Airline Information", FRAGMENTS + "AirlineInfoFragment");
        FRAGMENT_SCREENS.put(ArrivalsDeparturesInfo.SYSTEM_FUNCTION, FRAGMENTS + "FlightStatsFragment");
        FRAGMENT_SCREENS.put("Events", FRAGMENTS + "EventsFragment");
        FRAGMENT_SCREENS.put("Printing", FRAGMENTS + "PrintersFragment");
        FRAGMENT_SCREENS.put("Advertising", FRAGMENTS + "AdvertisingFragment");
        FRAGMENT_SCREENS.put("Comment Card", FRAGMENTS + "CommentCardFragment");
        FRAGMENT_SCREENS.put("Information", FRAGMENTS + "InfoSectionsFragment");
        // All four store functions open the same activity; the SELECTED_MENU extra tells it which
        // menu it was opened for.
        for (String store : new String[]{"Dining", "Spa", "Custom", "Request Item"}) {
            ACTIVITY_SCREENS.put(store, STORE_ACTIVITY);
        }
        ACTIVITY_SCREENS.put("Mobile Key", "com.tornelia.icedroidplus.core.mobilekey.MobileKeyFlowActivity");
    }

    /**
     * Starts activities and, when it is a FragmentActivity, hosts fragment screens; any other
     * context can open only activities and links.
     */
    protected final Context context;
    /**
     * May be null; then fragment screens and sub-menu grids are not opened and those clicks return
     * false.
     */
    protected final BaseIceFragment.ChangeFragmentListener changeFragmentListener;

    public MainMenuItemClickListener(Context context, BaseIceFragment.ChangeFragmentListener changeFragmentListener) {
        this.context = context;
        this.changeFragmentListener = changeFragmentListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter items must be GenericMenu, else the cast throws; the boolean result is dropped
        // here.
        onItemClick((GenericMenu) parent.getItemAtPosition(position));
    }

    @Override
    public boolean onItemClick(GenericMenu menu) {
        // Short-circuits: when isSafeToHandleClick() is false the menu is not looked at and the
        // click counts as unhandled.
        return isSafeToHandleClick() && determineMenuAction(menu, false);
    }

    /** The system function the menu is opened by. */
    protected String systemFunctionOf(GenericMenu menu) {
        return menu.systemFunction;
    }

    @Override
    public boolean determineMenuAction(GenericMenu menu, boolean skipPinCheck) {
        String systemFunction = systemFunctionOf(menu);
        IceLogger.d(TAG, "clicked function: " + systemFunction);
        // A premium menu stays closed to a guest without premium access.
        if (menu.isPremium && !GuestUserInfo.getInstance().isPremiumAllowed()) {
            // Checked before anything else, so a premium menu's screen, children and link are all
            // closed to that guest.
            return false;
        }
        // A function with a screen wins over children and link; a function with no screen, or one
        // that cannot open here, falls through to them.
        if (openSystemFunction(systemFunction, menu)) {
            return true;
        }
        // The grid gets the same listener, so taps inside it open screens in the same host.
        if (menu.children != null && !menu.children.isEmpty() && changeFragmentListener != null) {
            AllMenusFragment fragment = AllMenusFragment.forMenu(menu);
            fragment.setChangeFragmentListener(changeFragmentListener);
            changeFragmentListener.changeFragment(fragment, menu.title, menu.background, 1.0f);
            return true;
        }
        // Last resort: any activity handling ACTION_VIEW for the URI; with none, start returns
        // false.
        if (!Utility.isStringNullOrEmpty(menu.link)) {
            return start(new Intent(Intent.ACTION_VIEW, Uri.parse(menu.link)));
        }
        return false;
    }

    /**
     * Opens the screen of a system function; false when no screen stands for it or the screen
     * cannot be opened here.
     */
    public boolean openSystemFunction(String systemFunction, GenericMenu menu) {
        // FRAGMENT_SCREENS is checked first, so a function in both maps would open the fragment.
        String fragmentClass = systemFunction == null ? null : FRAGMENT_SCREENS.get(systemFunction);
        if (fragmentClass != null) {
            return openFragment(fragmentClass, menu);
        }
        String activityClass = systemFunction == null ? null : ACTIVITY_SCREENS.get(systemFunction);
        if (activityClass != null) {
            return start(new Intent().setClassName(context, activityClass).putExtra(SELECTED_MENU, menu));
        }
        return false;
    }

    private boolean openFragment(String className, GenericMenu menu) {
        // Fragment screens need a FragmentManager, which only a FragmentActivity gives.
        if (!(context instanceof FragmentActivity)) {
            return false;
        }
        FragmentActivity activity = (FragmentActivity) context;
        Fragment fragment;
        try {
            // The factory needs a public no-argument constructor; a missing class or constructor
            // becomes Fragment.InstantiationException and the click returns false.
            fragment = activity.getSupportFragmentManager().getFragmentFactory()
                    .instantiate(activity.getClassLoader(), className);
        } catch (Fragment.InstantiationException e) {
            IceLogger.e(TAG, "Screen not available: " + className, e);
            return false;
        }
        Bundle args = new Bundle();
        args.putParcelable(SELECTED_MENU, menu);
        fragment.setArguments(args);
        // Dialogs are shown with the class name as tag and do not need changeFragmentListener.
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).show(activity.getSupportFragmentManager(), className);
            if (fragment instanceof RadioStationDialogFragment) {
                loadRadio(activity, (RadioStationDialogFragment) fragment);
            }
            return true;
        }
        // The listener is passed on so the new screen can open further screens in the same host.
        if (fragment instanceof BaseIceFragment) {
            ((BaseIceFragment) fragment).setChangeFragmentListener(changeFragmentListener);
        }
        if (changeFragmentListener == null) {
            return false;
        }
        changeFragmentListener.changeFragment(fragment, menu == null ? null : menu.title,
                menu == null ? null : menu.background, 1.0f);
        return true;
    }

    /** Loads the stations off the UI thread and hands them to the radio dialog once it shows. */
    private static void loadRadio(FragmentActivity activity, RadioStationDialogFragment dialog) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            Radio radio = IceRadioManager.getInstance().loadRadio();
            activity.runOnUiThread(() -> {
                if (activity.isFinishing()) return;
                // show() only commits a transaction; running pending ones makes isAdded() true for
                // a dialog still being attached, while a dialog already dismissed gets no
                // stations.
                activity.getSupportFragmentManager().executePendingTransactions();
                if (dialog.isAdded()) dialog.setRadio(radio);
            });
        });
    }

    private boolean start(Intent intent) {
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, else the platform throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (android.content.ActivityNotFoundException e) {
            IceLogger.e(TAG, "No activity for " + intent, e);
            return false;
        }
    }
}
