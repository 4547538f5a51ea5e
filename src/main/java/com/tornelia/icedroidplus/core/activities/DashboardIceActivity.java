package com.tornelia.icedroidplus.core.activities;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.tornelia.icedroidplus.core.fragments.MainTabletMenuFragment;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;

/**
 * The in-room tablet's home: the tablet menu. It is the target of the inactivity timeout, which
 * brings the guest back to it with every screen closed.
 */
public class DashboardIceActivity extends MainIceActivity {

    @Override
    protected boolean opensDashboard() {
        return false;
    }

    @Override
    protected Fragment createMenuFragment() {
        MainTabletMenuFragment fragment = new MainTabletMenuFragment();
        fragment.setChangeFragmentListener(this);
        return fragment;
    }

    @Override
    protected void handleIntent(Intent intent) {
        if (intent.hasExtra("timeoutFlag")) {
            returnHome();
        }
        super.handleIntent(intent);
    }

    /** While the dashboard shows, the refresh service may update the session (P2b). */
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
