/*
 * Checks how the app's messaging service handles mobile-key pushes against a local ICS server and
 * digital-key backend. Each test's setup writes the server URL and a device id into IceCache,
 * initialises GlobalSettings, checks a guest into a room and keeps the reservation's first key. It
 * then creates the service through Robolectric. push builds a message and delivers it on a
 * separate thread. The service's effects may land asynchronously, so the tests poll with waitFor
 * instead of asserting right after push returns.
 */
package com.tornelia.icedroidplus.core.mobilekey.fcm;

import static com.tornelia.icedroidplus.core.mobilekey.KeyGuest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx;
import com.google.firebase.messaging.RemoteMessage;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.mobilekey.KeyGuest;
import com.tornelia.icedroidplus.core.utility.Session;
import com.tornelia.icedroidplus.utility.firebase.IceFirebaseMessagingService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.app.IcsServer;

/** Mobile-key pushes as the app's messaging service receives them, against the ICS and digital-key backend stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class KeyPushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private IcsServer ics;
    private KeyGuest guest;
    private String reservationId;
    private String keyId;
    private IceFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        ics = IcsServer.start();
        // These cache entries are written before GlobalSettings is initialised from the
        // application, and before the guest and service are created.
        IceCache.put(app, "icsUrl", ics.baseUrl());
        IceCache.put(app, "deviceId", "tablet-1201");
        GlobalSettings.getInstance().init(app);
        Session.setSessionFactory(Session::new);
        guest = new KeyGuest(app);
        reservationId = guest.checkedIn("305", "0A1B2C3D4E5F60718293A4B5C6D7E8F9");
        // Takes the first key id of the kept reservation; an empty key list would throw here, so
        // every test starts with a key to revoke or show.
        keyId = guest.keepReservationsWithKeys(reservationId).get(0);
        service = Robolectric.buildService(IceFirebaseMessagingService.class).create().get();
    }

    @After
    public void tearDown() {
        // Closes the guest before the server it talks to.
        guest.close();
        ics.close();
    }

    /** A push message, handed to the service on a worker thread as the messaging library hands it. */
    private void push(String... pairs) throws InterruptedException {
        Map<String, String> data = new HashMap<>();
        // Arguments alternate key, value: push("a", "1", "b", "2") gives {a=1, b=2}. A repeated
        // key keeps its last value, and an odd count throws on the missing value.
        for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        Thread worker = new Thread(() -> service.onMessageReceived(new RemoteMessage("kcs", data)));
        worker.start();
        // join only waits for onMessageReceived to return; anything it hands to other threads may
        // still be running.
        worker.join();
    }

    @Test
    public void aKeyExpiredPushResynchronisesTheKey() throws Exception {
        AllatroMobileSdkWithRx sdk = guest.sdk();
        // Precondition: the SDK holds the key before the push, so the later absence comes from the
        // resynchronisation.
        assertTrue(sdk.hasDigitalKey(reservationId).blockingFirst());
        // The key is revoked on the backend before the push, so the sync the push triggers finds
        // it gone.
        guest.backend.revokeKey(keyId);
        push("content_type", "key", "action", "expired", "affiliate_id", guest.hotel, "reservation_id", reservationId,
                "content_id", keyId);
        waitFor(() -> !sdk.hasDigitalKey(reservationId).blockingFirst());
    }

    @Test
    public void aContentPushShowsItsNotificationLeadingToTheMobileKey() throws Exception {
        push("action", "content-available", "content_type", "reservation", "alert", "Your room is ready",
                "affiliate_id", guest.hotel, "reservation_id", reservationId);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Your room is ready", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's tap intent must carry the mobile-key menu as its navigateToMenu
        // extra.
        assertEquals("Mobile Key", shadowOf(shown.get(0).contentIntent).getSavedIntent().getStringExtra("navigateToMenu"));
    }
}
