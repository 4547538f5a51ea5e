/*
 * Exercises IceFirebaseMessagingService through Robolectric service controllers, sending the
 * intents FirebaseMessagingService handles for a new token and for a message, while a local
 * IcsServer and AllatroBackend run for each test. setUp points the app's cache at the ICS base URL
 * and a fixed device id before GlobalSettings is initialised, and tearDown destroys whatever
 * service or activity a test built before closing both servers. The token test signs a guest in
 * first so an SDK exists. It then checks the token three ways: synchronously in the cache, and, by
 * polling, at ICS under the device id and in the key backend's patched app install. The message
 * test follows the posted notification's content intent into MainIceActivity, then checks that a
 * message with no title or text posts nothing.
 */
package com.tornelia.icedroidplus.utility.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.allatro.auth.AllatroBaseCredentialsProvider;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.JsonObject;
import com.tornelia.icedroidplus.R;
import com.tornelia.icedroidplus.core.activities.MainIceActivity;
import com.tornelia.icedroidplus.core.application.IceAllatroGlue;
import com.tornelia.icedroidplus.core.application.IceApp;
import com.tornelia.icedroidplus.core.global.constants.IceIntentExtraKeys;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.mobilekey.AllatroSdkParams;
import com.tornelia.icedroidplus.core.utility.Session;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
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

import standin.allatro.AllatroBackend;
import standin.app.IcsServer;
import standin.app.ShadowXml;

/** The messaging service as the Firebase stand-in drives it: a new token is registered with ICS and the key backend; a message shows a notification that opens the messages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class)
public class IceFirebaseMessagingServiceTest {
    private IcsServer ics;
    private AllatroBackend backend;
    private Application app;
    private ServiceController<IceFirebaseMessagingService> service;
    private ActivityController<MainIceActivity> controller;

    @Before
    public void setUp() throws Exception {
        // A fresh ICS server is started for every test, and its base URL is cached as icsUrl so
        // the app's requests reach it.
        ics = IcsServer.start();
        backend = new AllatroBackend();
        app = RuntimeEnvironment.getApplication();
        IceCache.put(app, "icsUrl", ics.baseUrl());
        // ICS files the pushed token under this device id, so the token test looks up
        // ics.pushTokens by the same value.
        IceCache.put(app, "deviceId", "tablet-1201");
        GlobalSettings.getInstance().init(app);
        Session.setSessionFactory(Session::new);
    }

    @After
    public void tearDown() {
        // A test that never builds a service or activity leaves these fields null, so each one is
        // only torn down when it was built.
        if (service != null) {
            service.destroy();
        }
        if (controller != null) {
            // An activity that has been set up is taken back through pause and stop before
            // destroy, in lifecycle order.
            controller.pause().stop().destroy();
        }
        backend.close();
        ics.close();
    }

    /**
     * Polls for up to 15 seconds of wall time. Each round advances the paused main looper by 20 ms
     * of simulated time and sleeps 20 ms of real time, so both posted main-thread work and
     * background HTTP calls can progress. A final idle drains whatever the last round posted. The
     * assertion fails with "timed out" once the deadline passes.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs a guest in to the key backend, so that the app's SDK exists. */
    private void signIn() throws Exception {
        // The same redirect URI is registered for the client, saved in the SDK params and sent as
        // redirect_uri, so all three must agree.
        String redirect = "ice://auth";
        backend.registerClient("ice", "secret", redirect);
        String user = backend.addUser("Ana", "Lima", "ana@guest.example");
        IceAllatroGlue glue = IceApp.get(app).getIceAllatroGlue();
        // Both backend URLs in the params point at the local backend. The provider is not ready
        // straight after initCredentialsProvider, which is why the next lines poll until it is
        // non-null.
        glue.getAllatroSdkParamsPersister().saveAllatroSdkParams(
                new AllatroSdkParams("ice", "secret", redirect, backend.url(), backend.url()));
        glue.initCredentialsProvider();
        waitFor(() -> glue.getCredentialsProvider() != null);
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "/oauth/authorize?client_id=ice&response_type=code&redirect_uri="
                + Uri.encode(redirect) + "&user=" + user).openConnection();
        c.setInstanceFollowRedirects(false);
        ((AllatroBaseCredentialsProvider) glue.getCredentialsProvider())
                .performAuth(Uri.parse(c.getHeaderField("Location")).getQueryParameter("code")).blockingAwait();
        // Blocks until the SDK exists; the token test needs it so the key backend's app install
        // can be patched.
        glue.getSdk().blockingGet();
    }

    /** The attributes of the app install the key backend last had patched, or null. */
    private JsonObject patchedInstall() {
        // Iterates over a copy of the request log so that requests recorded meanwhile do not
        // disturb the loop. The first PATCH to an /app_installs/ path found is used. Its install
        // id is the text after the last slash, so "PATCH /app_installs/abc" looks up "abc". The
        // result is null when no such request exists or the backend has no install by that id.
        for (String request : new ArrayList<>(backend.requests)) {
            if (request.startsWith("PATCH ") && request.contains("/app_installs/")) {
                JsonObject install = backend.appInstall(request.substring(request.lastIndexOf('/') + 1));
                return install == null ? null : install.getAsJsonObject("attributes");
            }
        }
        return null;
    }

    @Test
    public void aNewTokenIsRegisteredWithTheServerAndTheKeyBackend() throws Exception {
        // Signing in comes first so the token handler has an SDK through which to reach the key
        // backend.
        signIn();
        service = Robolectric.buildService(IceFirebaseMessagingService.class,
                new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "token-42")).create();
        service.startCommand(0, 1);

        // The cache write is checked immediately, while the two server registrations happen in the
        // background and are polled for.
        assertEquals("token-42", IceCache.get(app, "fcm_token_key", ""));
        waitFor(() -> "token-42".equals(ics.pushTokens.get("tablet-1201")));
        // patchedInstall is called twice, and each call re-reads the request log.
        waitFor(() -> patchedInstall() != null && patchedInstall().toString().contains("token-42"));
    }

    @Test
    public void aMessageShowsANotificationThatOpensTheMessages() throws Exception {
        // No sign-in is needed here; showing a message does not depend on the key SDK.
        service = Robolectric.buildService(IceFirebaseMessagingService.class,
                new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("from", "ics")
                        .putExtra("title", "Front desk").putExtra("message", "Your room is ready.")).create();
        service.startCommand(0, 1);
        // Runs the work the service posted to the main looper before the notification is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(R.id.notification_fcm);
        assertNotNull(notification);
        assertEquals("Front desk", shadowOf(notification).getContentTitle().toString());
        assertEquals("Your room is ready.", shadowOf(notification).getContentText().toString());

        // getSavedIntent yields the intent wrapped by the notification's PendingIntent. Starting
        // the activity with it is how the test follows a tap on the notification.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(IceIntentExtraKeys.ACTION_SHOW_MESSAGE, opened.getAction());
        assertEquals(MainIceActivity.class.getName(), opened.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainIceActivity.class, opened).setup();
        // The messages fragment is added asynchronously, so its tag is polled for rather than
        // checked once.
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("MessagesFragment") != null);

        // A data message with neither title nor text shows nothing.
        manager.cancelAll();
        // withIntent reuses the same service instance, and start id 2 marks this as a second
        // command to it.
        service.withIntent(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("from", "ics")
                .putExtra("sound", "default")).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(manager).getNotification(R.id.notification_fcm));
    }
}
