/*
 * Timer task that drops an activity's window to the idle dim level by posting setDimLevel to the
 * UI thread, skipping activities that are gone or finishing.
 */
package com.tornelia.icedroidplus.core.utility;

import android.app.Activity;
import android.view.Window;

import java.util.TimerTask;

class DimLevelTask extends TimerTask {

    final IceTimeoutManager manager;

    final Activity activity;

    final Window window;

    DimLevelTask(final IceTimeoutManager manager, final Activity activity, final Window window) {
        this.manager = manager;
        this.activity = activity;
        this.window = window;
    }

    @Override
    public void run() {
        if (activity == null || activity.isFinishing())
        {
            return;
        }

        // run() executes on the Timer's thread, so the window change is posted to the UI thread.
        activity.runOnUiThread(() -> manager.setDimLevel(activity, window, IceTimeoutManager.DIM_LEVEL_IDLE));
    }

}
