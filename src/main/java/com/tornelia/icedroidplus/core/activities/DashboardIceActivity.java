/*
 * Reuses the launcher's whole flow but always shows the tablet menu. It returns home when sent the
 * timeout extra, rebuilds the menu once its texts arrive, and records in the global settings
 * whether it is in front.
 */
package com.tornelia.icedroidplus.core.activities;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.fragments.MainTabletMenuFragment;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

/**
 * The in-room tablet's home: the tablet menu. It is the target of the inactivity timeout, which
 * brings the guest back to it with every screen closed.
 */
public class DashboardIceActivity extends MainIceActivity {

    @Override
    protected boolean opensDashboard() {
        // Returning false stops the launcher's onCreate from forwarding to this activity again,
        // which would otherwise start it over and over.
        return false;
    }

    /** Whether the menu was built while the home texts were still missing (a first start). */
    private boolean menuWithoutTexts;

    @Override
    protected Fragment createMenuFragment() {
        menuWithoutTexts = IceDescriptions.get(this, "home", "viewAllLabel").isEmpty();
        MainTabletMenuFragment fragment = new MainTabletMenuFragment();
        fragment.setChangeFragmentListener(this);
        return fragment;
    }

    @Override
    protected void handleIntent(Intent intent) {
        if (intent.hasExtra("timeoutFlag")) {
            // The timeout extra closes every open screen before the base class handles the rest of
            // the intent.
            returnHome();
        }
        super.handleIntent(intent);
    }

    /** The menu sets its texts when built: once the session has loaded them, it is shown again. */
    @Override
    public void onSessionUpdated(boolean updated) {
        super.onSessionUpdated(updated);
        runOnUiThread(() -> {
            Fragment menu = getSupportFragmentManager().findFragmentByTag(MENU_TAG);
            // Rebuilding calls createMenuFragment, which records that the texts now exist, so the
            // menu is replaced only once. commitAllowingStateLoss avoids an exception if the
            // callback arrives after the state was saved.
            if (menuWithoutTexts && menu != null && menu.isAdded() && !IceDescriptions.get("home", "viewAllLabel").isEmpty()) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.mainContent, createMenuFragment(), MENU_TAG).commitAllowingStateLoss();
            }
        });
    }

    /** While the dashboard shows, the refresh service may update the session. */
    @Override
    protected void onResume() {
        super.onResume();
        GlobalSettings.getInstance().appAtDashboard = true;
    }

    @Override
    protected void onPause() {
        GlobalSettings.getInstance().appAtDashboard = false;
        super.onPause();
    }
}
