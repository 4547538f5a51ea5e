/*
 * Hosts everything the guest sees from launch on: it starts the session, puts the home menu in one
 * content container, and replaces it with the screens the menus open. Each screen goes on the back
 * stack with its title saved, so Back restores both. Session callbacks arrive through the listener
 * interfaces and touch views only on the UI thread. A menu request from an intent waits in
 * pendingMenu until the session reports that the menus are loaded.
 */
package com.tornelia.icedroidplus.core.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.fragments.BaseIceFragment;
import com.tornelia.icedroidplus.core.fragments.MainMenuFragment;
import com.tornelia.icedroidplus.core.fragments.MainPhoneMenuFragment;
import com.tornelia.icedroidplus.core.fragments.MainTabletMenuFragment;
import com.tornelia.icedroidplus.core.fragments.NavigationDialogFragment;
import com.tornelia.icedroidplus.core.global.constants.IceIntentExtraKeys;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.global.utility.IceHtmlRenderer;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.mobilekey.util.MobileKeyButtonHelper;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.IceThemeUtils;
import com.tornelia.icedroidplus.core.utility.IceTimeoutManager;
import com.tornelia.icedroidplus.core.utility.IceUpdateService;
import com.tornelia.icedroidplus.core.utility.Session;
import com.tornelia.icedroidplus.core.utility.listeners.MainMenuItemClickListener;
import com.tornelia.icedroidplus.core.utility.listeners.OnSessionCreatedListener;
import com.tornelia.icedroidplus.core.utility.listeners.OnSessionUpdatedListener;

import java.util.List;

/**
 * The launcher: starts the session, hosts the home menu (phone or tablet form) and the screens
 * the menus open, and follows the intents sent to it (open the messages, open a menu by its system
 * function, return home). On tablets with the dashboard on, it hands over to
 * {@link DashboardIceActivity}.
 */
public class MainIceActivity extends AppCompatActivity
        implements OnSessionCreatedListener, OnSessionUpdatedListener, BaseIceFragment.ChangeFragmentListener {
    /**
     * Also passed as the caller tag when the session update is started.
     */
    public static final String TAG = "MainIceActivity";
    /**
     * Tag of the home menu fragment, the only one added without a back stack entry.
     */
    protected static final String MENU_TAG = "mainMenu";

    private TextView titleView;
    private TextView guestNameView;
    private TextView messagesCountView;
    private TextView unavailableView;

    /** System function of a menu to open once the menus are loaded. */
    private String pendingMenu;

    /** The floating mobile-key button: shown while the guest holds keys, it opens the door or lists the keys. */
    private final MobileKeyButtonHelper mobileKeyButtonHelper = new MobileKeyButtonHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (opensDashboard()) {
            // The intent's action and extras are forwarded so that requests such as opening the
            // messages still reach the dashboard. Returning before the layout is set leaves this
            // instance with nothing else to do.
            startActivity(new Intent(this, DashboardIceActivity.class)
                    .setAction(getIntent().getAction())
                    .putExtras(getIntent()));
            finish();
            return;
        }
        setContentView(R.layout.activity_main_ice);
        if (getSupportActionBar() != null) {
            // The layout's own title view takes the place of the action bar.
            getSupportActionBar().hide();
        }
        titleView = findViewById(R.id.mainTitle);
        guestNameView = findViewById(R.id.mainGuestName);
        messagesCountView = findViewById(R.id.messagescount);
        IceThemeUtils theme = new IceThemeUtils(this);
        messagesCountView.setBackground(theme.messageIndicatorSelector(this));
        messagesCountView.setTextColor(theme.messageIndicatorTextSelector(this));
        unavailableView = findViewById(R.id.mainUnavailable);
        titleView.setText(homeTitle());
        mobileKeyButtonHelper.create(this, false, findViewById(R.id.mobileKeyLayout));

        View navigationButton = findViewById(R.id.mainNavigationButton);
        // Only tablets show the navigation button; on other devices it keeps the visibility the
        // layout gives it.
        if (Utility.isTabletDevice(this)) {
            navigationButton.setVisibility(View.VISIBLE);
            navigationButton.setOnClickListener(v -> showNavigationDialog());
        }

        // Listeners are registered before init so that no callback from it is missed; onDestroy
        // removes them.
        Session.addOnSessionCreatedListener(this);
        Session.addOnSessionUpdatedListener(this);
        Session.init(getApplicationContext(), false, AsyncTask.THREAD_POOL_EXECUTOR, null);

        // On recreation the fragment manager restores the menu and any opened screens itself, so
        // the menu is added only on a fresh start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mainContent, createMenuFragment(), MENU_TAG)
                    .commit();
        }
        // Handled last, once the views, the session and the menu are set up.
        handleIntent(getIntent());
    }

    /** True when this launch belongs to the dashboard (tablets with the dashboard on). */
    protected boolean opensDashboard() {
        return Utility.isTabletDevice(this) && GlobalSettings.getInstance().dashboardEnabled;
    }

    /** The home menu: carousel and rows on phones, the horizontal menu on tablets. */
    protected Fragment createMenuFragment() {
        BaseIceFragment fragment = Utility.isTabletDevice(this) ? new MainTabletMenuFragment() : new MainPhoneMenuFragment();
        fragment.setChangeFragmentListener(this);
        fragment.setPhoneFragmentStackListener(this);
        return fragment;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    protected void handleIntent(Intent intent) {
        // Each request is checked on its own, so one intent can return home and also open the
        // messages or a menu.
        if (intent.getBooleanExtra(IceIntentExtraKeys.EXIT_ICE, false)) {
            returnHome();
        }
        if (IceIntentExtraKeys.ACTION_SHOW_MESSAGE.equals(intent.getAction())
                || intent.getBooleanExtra(IceIntentExtraKeys.NAVIGATE_TO_MESSAGES, false)) {
            // Messages are refreshed on the thread pool while the messages screen opens at once.
            Session.getInstance().updateMessages(getApplicationContext(), AsyncTask.THREAD_POOL_EXECUTOR);
            new MainMenuItemClickListener(this, this).openSystemFunction("Messages", null);
        }
        String menu = intent.getStringExtra(IceIntentExtraKeys.NAVIGATE_TO_MENU);
        if (menu != null) {
            // A later request replaces an earlier one that is still waiting; if the menus are not
            // loaded yet, onMenusUpdated opens it.
            pendingMenu = menu;
            if (Session.getInstance().mMenus != null) {
                openPendingMenu();
            }
        }
    }

    /** Home's title: the hotel's name, else the app's. */
    private String homeTitle() {
        return IceCache.get(this, "hotelName", getString(R.string.app_name));
    }

    /** Closes every screen opened over the home menu, and shows home's title again. */
    protected void returnHome() {
        // A null name with the inclusive flag pops every back stack entry, leaving only the home
        // menu. The pop runs asynchronously, but the title changes at once.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        titleView.setText(homeTitle());
    }

    private void openPendingMenu() {
        String systemFunction = pendingMenu;
        // Cleared first so each request opens only once and later menu updates find nothing to do.
        pendingMenu = null;
        if (systemFunction == null) {
            return;
        }
        List<GenericMenu> menus = Session.getInstance().mMenus;
        Fragment home = getSupportFragmentManager().findFragmentByTag(MENU_TAG);
        if (menus != null) {
            for (GenericMenu menu : menus) {
                if (systemFunction.equals(menu.systemFunction)) {
                    // Before the home menu is attached (a launch with the menus already loaded), the
                    // listener opens it, still with its menu.
                    if (home instanceof MainMenuFragment) ((MainMenuFragment) home).openMenu(menu);
                    else new MainMenuItemClickListener(this, this).determineMenuAction(menu, false);
                    return;
                }
            }
        }
        // When no loaded menu matches, or there are no menus at all, the request is opened
        // directly as a system function.
        new MainMenuItemClickListener(this, this).openSystemFunction(systemFunction, null);
    }

    protected void showNavigationDialog() {
        NavigationDialogFragment dialog = new NavigationDialogFragment();
        Bundle args = new Bundle();
        // The dialog's parentEnabled flag follows the launching intent's back-navigation extra and
        // is false when that extra is absent.
        args.putBoolean("parentEnabled", getIntent().getBooleanExtra(IceIntentExtraKeys.BACK_NAVIGATION, false));
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), NavigationDialogFragment.TAG);
    }

    @Override
    public void changeFragment(Fragment fragment, String title, String image, float ratio) {
        // The class name serves as both the fragment tag and the back stack entry name, so two
        // screens of the same class share a name.
        String tag = fragment.getClass().getSimpleName();
        // A null title keeps the current one, which is then also saved with the new entry.
        if (title != null) {
            titleView.setText(IceHtmlRenderer.fromHtml(title));
        }
        // the entry keeps its screen's title, shown again when Back returns to it
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainContent, fragment, tag)
                .addToBackStack(tag)
                .setBreadCrumbTitle(titleView.getText())
                .commit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mobileKeyButtonHelper.onConfigurationChanged();
    }

    @Override
    public void onBackPressed() {
        // When the mobile-key helper handles Back, nothing else happens.
        if (mobileKeyButtonHelper.onBackPressed()) {
            return;
        }
        super.onBackPressed();
        // Example: with two screens open, Back pops one, the count becomes 1 and the title becomes
        // the one saved with entry 0; with none left, home's title returns.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (titleView != null) {
            titleView.setText(count == 0 ? homeTitle()
                    : getSupportFragmentManager().getBackStackEntryAt(count - 1).getBreadCrumbTitle());
        }
    }

    @Override
    public void onSessionCreated(boolean created) {
        runOnUiThread(() -> {
            showHomeTitleAtHome();
            showGuest();
        });
        // Only a newly created session starts a full update; in either case the title and the
        // guest name are refreshed.
        if (created) {
            Session.getInstance().update(getApplicationContext(), false, TAG);
        }
    }

    @Override
    public void onSessionUpdated(boolean updated) {
        // the hotel's name may be cached only after the session was announced
        runOnUiThread(this::showHomeTitleAtHome);
    }

    /** Home's title, unless a screen opened over home shows its own. */
    private void showHomeTitleAtHome() {
        // Skipped while a screen is open, so a late session callback does not overwrite that
        // screen's title.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            titleView.setText(homeTitle());
        }
    }

    @Override
    public void onUserUpdated(boolean updated) {
        runOnUiThread(this::showGuest);
    }

    @Override
    public void onMenusUpdated(boolean updated) {
        runOnUiThread(this::openPendingMenu);
    }

    @Override
    public void onMessagesUpdated(boolean updated, int unreadMessageCount) {
        runOnUiThread(() -> {
            messagesCountView.setText(String.valueOf(unreadMessageCount));
            // A count of zero hides the badge.
            messagesCountView.setVisibility(unreadMessageCount > 0 ? View.VISIBLE : View.GONE);
        });
    }

    @Override
    public void onGuestUserUnavailable() {
        runOnUiThread(() -> {
            String text = IceDescriptions.get("home", "guestUnavailableText");
            // A missing or empty configured text falls back to the built-in unavailable string.
            unavailableView.setText(Utility.isStringNullOrEmpty(text) ? getString(R.string.guest_unavailable) : text);
            unavailableView.setVisibility(View.VISIBLE);
        });
    }

    private void showGuest() {
        String guestName = GuestUserInfo.getInstance().guestName;
        guestNameView.setText(guestName);
        // The unavailable notice is hidden only once a guest user id exists; the name is shown
        // either way, even when it is empty.
        if (!Utility.isStringNullOrEmpty(GuestUserInfo.getInstance().guestUserId)) {
            unavailableView.setVisibility(View.GONE);
        }
    }

    /**
     * Arms the background refresh and, on in-room tablets, the inactivity timeout and the screen
     * dim.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The refresh service is started again, as a foreground service, on every resume.
        ContextCompat.startForegroundService(this, new Intent(this, IceUpdateService.class));
        IceTimeoutManager.getInstance().startTimer(this);
        IceTimeoutManager.getInstance().startWindowTimer(this, getWindow());
        // keys made or removed elsewhere show on return
        mobileKeyButtonHelper.refreshReservations();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Any touch restarts the inactivity timer, so the timeout counts from the last
        // interaction.
        IceTimeoutManager.getInstance().startTimer(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the session from calling back into a destroyed activity.
        Session.removeOnSessionCreatedListener(this);
        Session.removeOnSessionUpdatedListener(this);
        mobileKeyButtonHelper.destroy();
        super.onDestroy();
    }
}
