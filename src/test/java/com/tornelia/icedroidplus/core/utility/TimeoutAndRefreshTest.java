/*
 * Checks two timers that the app arms from its settings: the IceUpdateService refresh, which keeps
 * fetching menus while the app is in the background, and the tablet's inactivity timeout, which
 * dims the screen and sends an alarm back to the dashboard. setUp writes short timings into
 * IceCache before GlobalSettings.init reads them. It also resets the Session factory and the
 * IceTimeoutManager singleton so that each test builds its own. tearDown copies the timings back
 * from a freshly built GlobalSettings.
 */
package com.tornelia.icedroidplus.core.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.tornelia.icedroidplus.core.activities.DashboardIceActivity;
import com.tornelia.icedroidplus.core.activities.MainIceActivity;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.utility.listeners.MainMenuItemClickListener;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.app.IcsServer;
import standin.app.ShadowXml;

/** The background refresh that the launcher arms, and the in-room tablet's inactivity timeout and screen dim. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class)
public class TimeoutAndRefreshTest {
    private IcsServer ics;
    private Application app;
    private ActivityController<? extends MainIceActivity> controller;
    private ServiceController<IceUpdateService> service;
    /**
     * Built with the plain constructor and never initialised, it serves only as the source of
     * default timings in tearDown.
     */
    private final GlobalSettings defaults = new GlobalSettings();

    @Before
    public void setUp() throws Exception {
        ics = IcsServer.start();
        app = RuntimeEnvironment.getApplication();
        IceCache.put(app, "icsUrl", ics.baseUrl());
        IceCache.put(app, "deviceId", "tablet-1201");
        IceCache.put(app, "useTimeout", true);
        // The timeout value comes back later as the alarm's interval, while the small dim and
        // refresh values let both effects happen well within waitFor's deadline.
        IceCache.put(app, "timeout", 120_000L);
        IceCache.put(app, "screenDimTimeout", 300L);
        IceCache.put(app, "idleBrightness", 51L);
        IceCache.put(app, "brightness", 0.8f);
        IceCache.put(app, "updateInterval", 400L);
        GlobalSettings.getInstance().init(app);
        Session.setSessionFactory(Session::new);
        IceTimeoutManager.instance = null;
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ics.close();
        // The settings object outlives the test: its timings go back to the defaults.
        GlobalSettings settings = GlobalSettings.getInstance();
        settings.useTimeout = defaults.useTimeout;
        settings.timeout = defaults.timeout;
        settings.screenDimTimeout = defaults.screenDimTimeout;
        settings.idleBrightness = defaults.idleBrightness;
        settings.brightness = defaults.brightness;
        settings.updateInterval = defaults.updateInterval;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Unlike the store tests' helper, this one has a 15 s wall-clock deadline and advances the
        // looper clock 20 ms per round, so delayed posts such as the dim and the refresh come due.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long menuRequests() {
        // Each getUserMainMenus request counts as one refresh round.
        return ics.requests.stream().filter(r -> r.contains("getUserMainMenus")).count();
    }

    @Test
    public void theRefreshServiceUpdatesTheSessionOnItsIntervalWhileTheAppIsAway() throws Exception {
        controller = Robolectric.buildActivity(MainIceActivity.class).setup();
        // Once menus and messages are in the Session, the loop skips other started services until
        // it finds the intent for IceUpdateService.
        waitFor(() -> Session.getInstance().mMenus != null && Session.getInstance().mMessages != null);
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !IceUpdateService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull(started);

        // Pausing and stopping clears appInForeground, so the refresh now runs with the app away.
        controller.pause().stop();
        assertTrue(!GlobalSettings.getInstance().appInForeground);
        long before = menuRequests();
        // The service is built from the same intent the activity sent, then started once by hand.
        service = Robolectric.buildService(IceUpdateService.class, started).create();
        service.startCommand(0, 1);
        waitFor(() -> menuRequests() > before);
        long first = menuRequests();
        // A second increase shows that the service repeats on its interval instead of fetching
        // once.
        waitFor(() -> menuRequests() > first);
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void onATabletTheTimeoutReturnsToTheDashboardAndTheScreenDims() throws Exception {
        // The sw720dp-land qualifier gives this test a tablet configuration, which the timeout
        // behaviour depends on.
        ActivityController<DashboardIceActivity> dashboard = Robolectric.buildActivity(DashboardIceActivity.class).setup();
        controller = dashboard;
        DashboardIceActivity activity = dashboard.get();
        waitFor(() -> Session.getInstance().mMenus != null);
        assertTrue(GlobalSettings.getInstance().appAtDashboard);
        // Opening Messages from the dashboard pushes one back stack entry, which the timeout later
        // clears.
        assertTrue(new MainMenuItemClickListener(activity, activity).openSystemFunction("Messages", null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        // A touch restores the full brightness and restarts both countdowns.
        MotionEvent touch = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, -1, -1, 0);
        // Even at -1,-1, an ACTION_DOWN passed to dispatchTouchEvent restores the configured 0.8
        // brightness at once.
        activity.dispatchTouchEvent(touch);
        assertEquals(0.8f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        // The brightness then drops to 0.2 once waitFor's looper steps pass the dim delay.
        waitFor(() -> Math.abs(activity.getWindow().getAttributes().screenBrightness - 0.2f) < 0.001f);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm timeout = alarms.peekNextScheduledAlarm();
        assertNotNull(timeout);
        // The armed alarm repeats at the configured timeout of 120000.
        assertEquals(120_000L, timeout.interval);
        alarms.fireAlarm(timeout);
        // Firing the alarm starts the dashboard again, with the timeout flag as an extra.
        Intent fired = shadowOf(app).getNextStartedActivity();
        assertEquals(DashboardIceActivity.class.getName(), fired.getComponent().getClassName());
        assertEquals(IceTimeoutManager.FLAG_TIMEOUT, fired.getIntExtra("timeoutFlag", 0));
        // Handing that intent to the running dashboard pops the Messages entry.
        dashboard.newIntent(fired);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }
}
