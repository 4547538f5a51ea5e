/*
 * Checks that analytics events and user identity appear in the FirebaseAnalytics log lines
 * captured by ShadowLog, and that activity access is posted to the local ICS server. setUp caches
 * the server url, initialises GlobalSettings and sets guest G-1001. Each test then builds the
 * screen, a Session or an ActivityAccessAnalytics and polls the log with waitFor. In-room tests
 * install DpcAnalytics, or leave it out, to choose where the user id and properties come from.
 */
package com.tornelia.icedroidplus.core.utility;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tornelia.icedroidplus.core.activities.MainIceActivity;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.app.DpcAnalytics;
import standin.app.IcsServer;

/** Activity access reaches ICS; the analytics events and the DPC's device properties reach the analytics service. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private IcsServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = IcsServer.start();
        app = RuntimeEnvironment.getApplication();
        IceCache.put(app, "icsUrl", server.baseUrl());
        GlobalSettings.getInstance().init(app);
        // The default guest, which the login and no-DPC tests expect to see as the analytics user.
        GuestUserInfo.getInstance().guestUserId = "G-1001";
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Searches every captured line under that tag for a substring, so earlier tests' lines count
     * unless ShadowLog is cleared.
     */
    private static boolean analyticsLogged(String text) {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.contains(text));
    }

    /**
     * Checks up to 500 times with 10 ms sleeps, about five seconds in all. The final assert checks
     * once more, so a success that lands just after the loop still passes.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void theLauncherStartLogsTheAppOpen() {
        // The session is loaded first, so that the launcher clears no guest in the background after the test.
        Session.setSessionFactory(Session::new);
        // Runnable::run as the executor makes the session load run synchronously on the test
        // thread.
        Session.init(app, false, Runnable::run, null);
        // The full lifecycle runs to destroy before the log is checked, so app_open must be logged
        // during start.
        Robolectric.buildActivity(MainIceActivity.class).setup().pause().stop().destroy();
        assertTrue(analyticsLogged("event app_open"));
    }

    @Test
    public void aGuestWhoLogsInAfterTheStartBecomesTheAnalyticsUser() throws Exception {
        IceCache.put(app, "deviceId", "tablet-1201");
        GlobalSettings.getInstance().init(app);
        // With no guest id at start, the test waits for any "user id " line and then clears the
        // log. The later check therefore sees only what the login produces.
        GuestUserInfo.getInstance().guestUserId = null;
        waitFor(() -> analyticsLogged("user id "));
        ShadowLog.clear();
        // The login with the first language's id loads guest G-1001 from the server, which must
        // then become the analytics user.
        assertTrue(new Session().performLogin(app, "00000000-0000-0000-0000-000000000001"));
        waitFor(() -> analyticsLogged("user id G-1001"));
    }

    @Test
    public void inRoomDeviceTakesItsPropertiesFromTheDpcAndFollowsTheirChanges() throws Exception {
        GlobalSettings.getInstance().isInRoomDevice = true;
        DpcAnalytics dpc = DpcAnalytics.install();
        dpc.put("user_id", "room-1204-stay-88");
        // The DPC offers its own application_id, but the assertion below expects the app's package
        // name instead.
        dpc.put("application_id", "dpc.own.id");

        ActivityAccessAnalytics analytics = new ActivityAccessAnalytics(app);
        waitFor(() -> analyticsLogged("user id room-1204-stay-88")
                && analyticsLogged("user property application_id=" + app.getPackageName()));

        // Put after the analytics object exists, so the logged floor property shows later DPC
        // changes are followed.
        dpc.put("floor", "12");
        waitFor(() -> analyticsLogged("user property floor=12"));

        analytics.onNavigateFolio();
        // Checked without waiting, so the event is logged synchronously by onNavigateFolio.
        assertTrue(analyticsLogged("event view_item_list"));
        analytics.recordActivity(server.baseUrl(), "Folio", "F-3", "G-1001");
        // The access record is checked in the request body the server received: endpoint, function
        // name and user id.
        waitFor(() -> server.requests.stream().anyMatch(r -> r.contains("QA.asmx/ActivityAccess")
                && r.contains("\"functionName\":\"Folio\"") && r.contains("\"userId\":\"G-1001\"")));
    }

    @Test
    public void withoutTheDpcTheGuestIsTheAnalyticsUser() throws Exception {
        GlobalSettings.getInstance().isInRoomDevice = true;
        // No DpcAnalytics is installed here, so even an in-room device must fall back to the guest
        // id.
        new ActivityAccessAnalytics(app);
        waitFor(() -> analyticsLogged("user id G-1001"));
    }
}
