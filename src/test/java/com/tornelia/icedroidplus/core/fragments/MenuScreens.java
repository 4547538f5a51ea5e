/*
 * Starts a local IcsServer over the given data folder, points the app's cache at it and loads a
 * session. Screens are then opened by launching DashboardIceActivity with a menu's system function
 * in its intent. open launches the dashboard and drains the main looper until a fragment of the
 * requested class is attached and has a view. Only one controller is held at a time: each launch
 * destroys the previous dashboard, and close destroys the last one and stops the server, so an
 * instance belongs in try-with-resources.
 */
package com.tornelia.icedroidplus.core.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.tornelia.icedroidplus.core.activities.DashboardIceActivity;
import com.tornelia.icedroidplus.core.global.constants.IceIntentExtraKeys;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.utility.Session;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.app.IcsServer;

/** Opens a screen the way the app does: the dashboard is sent a menu's system function and opens it once the menus are in. */
final class MenuScreens implements AutoCloseable {
    final IcsServer server;
    final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<DashboardIceActivity> controller;

    /**
     * The server URL and device id go into IceCache before GlobalSettings and Session are
     * initialised. Resetting the factory to Session::new keeps a session subclass installed by an
     * earlier test out of this one.
     */
    MenuScreens(Path data) throws Exception {
        server = IcsServer.start(data);
        IceCache.put(app, "icsUrl", server.baseUrl());
        IceCache.put(app, "deviceId", "tablet-1201");
        GlobalSettings.getInstance().init(app);
        Session.setSessionFactory(Session::new);
        // The app runs with its session loaded when a menu is opened (a launcher's own start clears
        // the guest while it loads, under the updates its start begins).
        Session.init(app, false, Runnable::run, null);
    }

    /** The screen shown for the system function, once it is there. */
    @SuppressWarnings("unchecked")
    <T extends Fragment> T open(String systemFunction, Class<T> screen) throws InterruptedException {
        DashboardIceActivity activity = launch(systemFunction);
        // Both the fragment and its view are checked, because a fragment can be attached before
        // its view is created; find runs again on every poll and once more for the return.
        waitFor(() -> find(activity, screen) != null && find(activity, screen).getView() != null);
        return (T) find(activity, screen);
    }

    DashboardIceActivity activity() {
        return controller.get();
    }

    /** Starts the dashboard, sent the system function of a menu to open. */
    DashboardIceActivity launch(String systemFunction) {
        // A second launch tears down the previous dashboard first, so only the newest activity and
        // its fragments stay live and activity() returns that one.
        if (controller != null) controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(DashboardIceActivity.class, new Intent(app, DashboardIceActivity.class)
                .putExtra(IceIntentExtraKeys.NAVIGATE_TO_MENU, systemFunction)).setup();
        return controller.get();
    }

    /**
     * Scans only the top-level fragments of the activity's own FragmentManager and returns the
     * first that is an instance of screen (subclasses match), or null; child fragments are not
     * searched.
     */
    static Fragment find(DashboardIceActivity activity, Class<?> screen) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (screen.isInstance(fragment)) return fragment;
        }
        return null;
    }

    /**
     * Polls for up to 15 seconds, idling the main looper and sleeping 10 ms between checks so
     * background work can post back, and fails with "timed out" past the deadline; the final idle
     * runs whatever the satisfying round left queued.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public void close() {
        if (controller != null) controller.pause().stop().destroy();
        server.close();
    }
}
