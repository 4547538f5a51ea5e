/*
 * Launches MainIceActivity against a local IcsServer and checks what the launcher shows, how the
 * session merges messages, how menu taps route and the tablet navigation dialog. setUp puts the
 * server's base URL and a device id into IceCache and re-inits GlobalSettings, so the room a test
 * sees follows from room(). "tablet-1201" yields a guest and menus, while "tablet-1305" yields the
 * unavailable notice. Loads finish off the main thread, so waitFor polls a condition while idling
 * the main looper. texts() collects visible text for assertions. One test also runs an
 * AllatroBackend and signs in through its OAuth flow before checking messages.
 */
package com.tornelia.icedroidplus.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.allatro.auth.AllatroBaseCredentialsProvider;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.application.IceAllatroGlue;
import com.tornelia.icedroidplus.core.application.IceApp;
import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.fragments.NavigationDialogFragment;
import com.tornelia.icedroidplus.core.global.domain.Message;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.mobilekey.AllatroSdkParams;
import com.tornelia.icedroidplus.core.utility.Session;
import com.tornelia.icedroidplus.core.utility.UncaughtExceptionHandler;
import com.tornelia.icedroidplus.core.utility.listeners.MainMenuItemClickListener;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.allatro.AllatroBackend;
import standin.app.IcsServer;
import standin.app.ShadowXml;

/** The app's start, its session and its home menu, against the ICS and digital-key stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class)
public class AppStartTest {
    private IcsServer ics;
    private Application app;
    private ActivityController<MainIceActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The server starts first so its URL is cached before GlobalSettings is initialised.
        ics = IcsServer.start();
        app = RuntimeEnvironment.getApplication();
        IceCache.put(app, "icsUrl", ics.baseUrl());
        room("tablet-1201");
        // Installs Session's constructor as the session factory before any activity is launched.
        Session.setSessionFactory(Session::new);
    }

    @After
    public void tearDown() {
        // The controller is null when a test never built an activity, and only a built activity
        // needs to be taken down.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ics.close();
    }

    private void room(String deviceId) {
        IceCache.put(app, "deviceId", deviceId);
        // Re-reads settings after every device id change;
        // aRoomWithoutAGuestShowsTheUnavailableState calls room() again to switch rooms.
        GlobalSettings.getInstance().init(app);
    }

    /**
     * Fails with "timed out" after 15 seconds. The final idle runs whatever the work that
     * satisfied the condition posted, such as view updates, before the caller asserts.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Walks the tree depth first. A view that is not VISIBLE is skipped together with all its
     * children, and empty TextViews add nothing, so text inside a GONE layout never counts as
     * shown.
     */
    static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return result;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }

    private MainIceActivity launch() throws InterruptedException {
        // setup() drives the activity through create, start and resume; the "Dining" tile appears
        // only after the menus load from the server.
        controller = Robolectric.buildActivity(MainIceActivity.class).setup();
        MainIceActivity activity = controller.get();
        View root = activity.findViewById(android.R.id.content);
        waitFor(() -> texts(root).contains("Dining"));
        return activity;
    }

    @Test
    public void theAppStartsAndTheLauncherShowsTheHomeMenuFromTheServer() throws Exception {
        assertTrue(app instanceof IceApp);
        // onCreate's last step: the main thread's handler of uncaught exceptions.
        assertTrue(Thread.currentThread().getUncaughtExceptionHandler() instanceof UncaughtExceptionHandler);

        MainIceActivity activity = launch();
        View root = activity.findViewById(android.R.id.content);
        // the hotel's name comes with its own load, which may end after the menus
        waitFor(() -> texts(root).contains("Harbor House"));
        // Collected once after both loads, so each assertion message shows the full list of texts
        // on a failure.
        List<String> shown = texts(root);
        assertTrue(shown.toString(), shown.contains("Spa"));
        assertTrue(shown.toString(), shown.contains("Mobile key"));
        assertTrue(shown.toString(), shown.contains("Harbor House"));
        assertTrue(shown.toString(), shown.contains("Ana Lima"));
    }

    @Test
    public void theSessionMergesTheServersMessagesWithTheKeyBackendsOffers() throws Exception {
        // Builds a backend with a client, a user, a hotel with one location, a checked-in
        // reservation given to that user and one offer message; it is closed in finally.
        AllatroBackend backend = new AllatroBackend();
        try {
            String redirect = "ice://auth";
            backend.registerClient("ice", "secret", redirect);
            String user = backend.addUser("Ana", "Lima", "ana@guest.example");
            String hotel = backend.addAffiliate("Harbor House", "Toronto", "CA", new JsonObject());
            String location = backend.addLocation(hotel, "Room 1201", "salto_lock");
            String reservation = backend.addReservation(hotel, location, "C-1", "Ana", "Lima", "+14165550100",
                    "2026-12-14T15:00:00Z", "2099-12-20T11:00:00Z", "checked_in");
            backend.giveReservation(reservation, user);
            backend.addMessage(reservation, JsonParser.parseString("{\"id\":\"k1\",\"message\":\"Late checkout 50% off\","
                    + "\"created\":\"2026-12-14T08:00:00Z\",\"message_type\":\"offer\",\"notification_payload\":{}}").getAsJsonObject());

            IceAllatroGlue glue = IceApp.get(app).getIceAllatroGlue();
            // The SDK params point the glue at this backend and must be saved before
            // initCredentialsProvider, which creates the provider asynchronously.
            glue.getAllatroSdkParamsPersister().saveAllatroSdkParams(
                    new AllatroSdkParams("ice", "secret", redirect, backend.url(), backend.url()));
            glue.initCredentialsProvider();
            waitFor(() -> glue.getCredentialsProvider() != null);
            // Redirects are disabled so the authorization answer's Location header, which carries
            // the code, can be read directly. performAuth exchanges that code, and blockingAwait
            // waits until the exchange is done.
            HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "/oauth/authorize?client_id=ice&response_type=code&redirect_uri="
                    + Uri.encode(redirect) + "&user=" + user).openConnection();
            c.setInstanceFollowRedirects(false);
            ((AllatroBaseCredentialsProvider) glue.getCredentialsProvider())
                    .performAuth(Uri.parse(c.getHeaderField("Location")).getQueryParameter("code")).blockingAwait();

            launch();
            Session session = Session.getInstance();
            // Three menus come from the ICS data for this room.
            assertEquals(3, session.mMenus.size());
            // Clearing mMessages lets waitFor detect when updateMessages has stored a new list.
            session.mMessages = null;
            session.updateMessages(app, AsyncTask.THREAD_POOL_EXECUTOR);
            waitFor(() -> session.mMessages != null);
            List<String> subjects = new ArrayList<>();
            for (Message m : session.mMessages) {
                subjects.add(m.messageSubject + "|" + m.messageContent);
            }
            // Three messages are expected in total, including the backend's offer and the server's
            // "Enjoy your stay." text, and all three count as unread.
            assertEquals(subjects.toString(), 3, subjects.size());
            assertTrue(subjects.toString(), subjects.toString().contains("Late checkout 50% off"));
            assertTrue(subjects.toString(), subjects.toString().contains("Enjoy your stay."));
            assertEquals(3, session.getMessageUnreadCount(app));
        } finally {
            backend.close();
        }
    }

    @Test
    public void aMenuOpensItsScreenBySystemFunctionAndAPremiumOneStaysClosedToAGuestWithout() throws Exception {
        MainIceActivity activity = launch();
        // Menu 0 is Dining. determineMenuAction returns true when it acted, here by starting
        // StoreIceActivity with the menu in the SELECTED_MENU extra.
        GenericMenu dining = Session.getInstance().mMenus.get(0);
        assertTrue(new MainMenuItemClickListener(activity, activity).determineMenuAction(dining, false));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tornelia.icedroidplus.core.activities.StoreIceActivity", started.getComponent().getClassName());
        GenericMenu carried = started.getParcelableExtra(MainMenuItemClickListener.SELECTED_MENU);
        assertEquals("Dining", carried.systemFunction);

        // A tile with sub-menus shows every one of them, and a tap on one opens its screen.
        GenericMenu inboxes = new GenericMenu();
        // Four children titled "Trails" with the Messages system function; the tile must open a
        // grid showing all four.
        inboxes.title = "Lake Guide";
        for (int i = 0; i < 4; i++) {
            inboxes.children.add(new GenericMenu());
            inboxes.children.get(i).systemFunction = "Messages";
            inboxes.children.get(i).title = "Trails";
        }
        assertTrue(new MainMenuItemClickListener(activity, activity).determineMenuAction(inboxes, false));
        // Advances the main looper by one second so delayed posts, including the grid's layout,
        // run before it is inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        GridView grid = activity.findViewById(R.id.allmenus_grid);
        assertEquals(4, grid.getChildCount());
        // Taps the fourth child, which must open MessagesFragment and set the title to the child's
        // title.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("MessagesFragment"));
        // Back shows the title of the screen it returns to
        TextView title = activity.findViewById(R.id.mainTitle);
        assertEquals("Trails", title.getText().toString());
        // a session load that ends after the screen opened leaves its title
        activity.onSessionCreated(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Trails", title.getText().toString());
        activity.onBackPressed();
        assertEquals("Lake Guide", title.getText().toString());

        // Without a guest there is no premium access: the spa stays closed.
        GuestUserInfo.getInstance().clearUser();
        GenericMenu spa = Session.getInstance().mMenus.get(1);
        assertFalse(new MainMenuItemClickListener(activity, activity).determineMenuAction(spa, false));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void theTabletsNavigationDialogLeadsToTheDashboard() throws Exception {
        // The sw720dp-land qualifiers select the tablet layout that has the navigation button and
        // the dialog's dashboard row.
        MainIceActivity activity = launch();
        activity.findViewById(R.id.mainNavigationButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NavigationDialogFragment dialog = (NavigationDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(NavigationDialogFragment.TAG);
        assertNotNull(dialog);
        View dialogView = dialog.requireView();
        assertEquals(View.VISIBLE, dialogView.findViewById(R.id.navigationDialog_dashboardLayout).getVisibility());
        dialogView.findViewById(R.id.navigationDialog_dashboard).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardIceActivity.class.getName(), started.getComponent().getClassName());
        // The dashboard must be started with FLAG_ACTIVITY_CLEAR_TOP set, which is checked by
        // masking the intent flags.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void aRoomWithoutAGuestShowsTheUnavailableState() throws Exception {
        // Switches to a room without a guest before building the activity; launch() is not used
        // because its "Dining" wait would never succeed.
        room("tablet-1305");
        controller = Robolectric.buildActivity(MainIceActivity.class).setup();
        View notice = controller.get().findViewById(R.id.mainUnavailable);
        waitFor(() -> notice.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.guest_unavailable), ((TextView) notice).getText().toString());
    }
}
