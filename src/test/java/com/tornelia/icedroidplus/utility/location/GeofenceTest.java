/*
 * Tests GeofenceBroadcastReceiver and IceLocationManager under Robolectric, with a local
 * IcsServer. setUp caches a push token, and ICS keys each device's on- or off-property state by
 * that token in ics.onProperty. The deliver helper sends a broadcast shaped like a geofence
 * pending intent: an explicit receiver, the ICS URL extra and the transition code. Reports to ICS
 * arrive asynchronously, so the tests poll for them before checking the notification posted under
 * R.id.notification_geofence. The location test feeds a simulated GPS fix and checks the distance
 * helper and createLocation.
 */
package com.tornelia.icedroidplus.utility.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.Geofence;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.HotelInformation;
import com.tornelia.icedroidplus.core.global.location.GeofenceManager;
import com.tornelia.icedroidplus.core.global.location.IceLocationManager;
import com.tornelia.icedroidplus.core.global.messaging.CloudMessagingHelper;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.app.IcsServer;

/** The fence set on the hotel's position for its receiver; geofence transitions, as the fence's pending intent delivers them (notices to the guest, on/off-property reports to ICS); the location helper. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {
    /**
     * Cached as the messaging token in setUp; the assertions read ics.onProperty by this same key.
     */
    private static final String TOKEN = "push-token-7";
    private IcsServer ics;
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        ics = IcsServer.start();
        app = RuntimeEnvironment.getApplication();
        IceCache.put(app, CloudMessagingHelper.TOKEN_KEY, TOKEN);
        GlobalSettings.getInstance().appInForeground = false;
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        // Clears only the debuggable bit, which the exit test sets on the app info, and leaves
        // every other flag as it was.
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        ics.close();
    }

    /**
     * The transition code travels under the extra key that geofence pending intents use for it.
     * The idle call runs the receiver's onReceive before deliver returns.
     */
    private void deliver(int transition) {
        app.sendBroadcast(new Intent(app, GeofenceBroadcastReceiver.class)
                .putExtra(GeofenceManager.ICS_KEY, ics.baseUrl())
                .putExtra("com.google.android.location.intent.extra.transition", transition));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Unlike the messaging test's helper, this one only drains due tasks and never advances looper
     * time. It sleeps 20 ms of real time between checks, up to a 10-second deadline.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void theHotelsPositionAddsTheFenceForTheReceiver() throws Exception {
        // Fine-location permission is granted before the hotel information is loaded.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        IceCache.put(app, "icsUrl", ics.baseUrl());
        GlobalSettings.getInstance().init(app);
        HotelInformation.getInstance().loadHotelInformation(app);
        // FLAG_NO_CREATE returns null unless a matching broadcast PendingIntent (request code 0,
        // same receiver) already exists, so a non-null result shows the fence's intent was
        // created.
        assertNotNull(PendingIntent.getBroadcast(app, 0, new Intent(app, GeofenceBroadcastReceiver.class), PendingIntent.FLAG_NO_CREATE));
    }

    @Test
    public void leavingThePropertyNotifiesAndReportsTheDeviceOff() throws Exception {
        // This test runs with the app marked debuggable, and the exit notice carrying
        // exited_geofence is expected under that flag.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // The token starts on property, so the poll below can see the exit report flip it to
        // false.
        ics.onProperty.put(TOKEN, true);

        deliver(Geofence.GEOFENCE_TRANSITION_EXIT);

        waitFor(() -> !ics.onProperty.get(TOKEN));
        Notification notice = shadowOf(notifications).getNotification(R.id.notification_geofence);
        assertEquals(app.getString(R.string.exited_geofence), shadowOf(notice).getContentText().toString());
    }

    @Test
    public void arrivingRemindsAtMostEveryThreeDaysAndReportsTheDeviceOn() throws Exception {
        // Enables the arrival reminder for this test.
        IceCache.put(app, "hotelAppReminder", true);

        deliver(Geofence.GEOFENCE_TRANSITION_DWELL);
        waitFor(() -> Boolean.TRUE.equals(ics.onProperty.get(TOKEN)));
        Notification reminder = shadowOf(notifications).getNotification(R.id.notification_geofence);
        assertEquals(app.getString(R.string.app_name), shadowOf(reminder).getContentTitle().toString());

        notifications.cancelAll();
        // Clearing the map lets containsKey show that the second report has arrived. The
        // notification is only checked after that, so the absence of a reminder is observed once
        // the receiver has done its work.
        ics.onProperty.clear();
        deliver(Geofence.GEOFENCE_TRANSITION_DWELL);
        waitFor(() -> ics.onProperty.containsKey(TOKEN));
        assertNull(shadowOf(notifications).getNotification(R.id.notification_geofence));
    }

    @Test
    public void theLocationHelperReportsTheFirstFixAndItsDistanceToTheProperty() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        List<Location> fixes = new ArrayList<>();

        // getLocation returns true here because the permission is granted and the GPS provider is
        // enabled. fixes::add collects every fix passed to the callback.
        assertTrue(IceLocationManager.getInstance().getLocation(app, fixes::add));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(44.0);
        here.setLongitude(-79.0);
        // The simulated fix is delivered to registered listeners once the main looper is idled.
        shadowOf(locations).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one fix arrives at the callback.
        assertEquals(1, fixes.size());
        Location property = IceLocationManager.getInstance().createLocation(43.0, -79.0, 150f);
        // The two points share a longitude and lie one degree of latitude apart. One degree of
        // latitude is about 111 km, which matches the expected 111.
        assertEquals(111, IceLocationManager.getInstance().calculateDistance(app,
                fixes.get(0).getLatitude(), fixes.get(0).getLongitude(), property.getLatitude(), property.getLongitude()));
        // The same coordinates with a 0 radius give null, while a 150 radius produced a location.
        assertNull(IceLocationManager.getInstance().createLocation(43.0, -79.0, 0f));
    }
}
