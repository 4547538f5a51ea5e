/*
 * Robolectric tests of ProfileFragment, hosted alone in a bare AppCompatActivity. A local
 * IcsServer serves the folio and an AllatroBackend serves the mobile key. They check which menu
 * items a property guest and a global user see, how the folio loads and reports a tapped charge,
 * and what the tablet layout opens on. They also cover the log-in/log-out item, which appears only
 * once a credentials provider exists. Every test sets guest id G-1001, which the folio request
 * must carry, and tearDown destroys the activity and closes both servers.
 */
package com.tornelia.icedroidplus.core.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.allatro.auth.AllatroBaseCredentialsProvider;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.application.IceAllatroGlue;
import com.tornelia.icedroidplus.core.application.IceApp;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.mobilekey.AllatroSdkParams;
import com.tornelia.icedroidplus.core.mobilekey.MobileKeyFlowActivity;
import com.tornelia.icedroidplus.core.mobilekey.MobileKeyFlowStatePersister;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.Session;

import java.net.HttpURLConnection;
import java.net.URL;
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
import org.robolectric.shadows.ShadowLog;

import standin.allatro.AllatroBackend;
import standin.app.IcsServer;

/** The profile: its folio (charges from ICS) and settings, and the entry to the mobile key. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private IcsServer ics;
    private AllatroBackend backend;
    private Application app;
    private ActivityController<AppCompatActivity> controller;

    @Before
    public void setUp() throws Exception {
        ics = IcsServer.start();
        backend = new AllatroBackend();
        app = RuntimeEnvironment.getApplication();
        IceCache.put(app, "icsUrl", ics.baseUrl());
        GlobalSettings.getInstance().init(app);
        // a session left by an earlier test would log the device's guest in over this one
        Session.setSessionFactory(Session::new);
        // The guest id is set on the shared GuestUserInfo instance; the folio test looks for it
        // among the requests IcsServer recorded.
        GuestUserInfo.getInstance().guestUserId = "G-1001";
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        backend.close();
        ics.close();
    }

    /**
     * The looper is idled only inside the loop, so a condition already true on entry returns with
     * no idle at all; callers idle themselves where they need queued work done.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * The theme is applied before setup so AppCompat views can inflate; commitNow adds the profile
     * synchronously, so its view exists when this returns.
     */
    private ProfileFragment showProfile() {
        controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        ProfileFragment profile = new ProfileFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, profile).commitNow();
        return profile;
    }

    /**
     * The profile shows its sub-screens through its child FragmentManager in the content
     * container; idling first lets pending child transactions commit, and null means nothing is
     * shown there.
     */
    private static Fragment shownIn(ProfileFragment profile) {
        shadowOf(Looper.getMainLooper()).idle();
        return profile.getChildFragmentManager().findFragmentById(R.id.profilefragmentlayout_contentfragment);
    }

    @Test
    public void theProfileShowsTheFolioAndTheSettings() throws Exception {
        ProfileFragment profile = showProfile();
        View root = profile.requireView();
        // A guest of the property has a folio; the requests are on the menu.
        assertEquals(View.VISIBLE, root.findViewById(R.id.profilefragmentlayout_folioitem).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.profilefragmentlayout_requestsitem).getVisibility());

        root.findViewById(R.id.profilefragmentlayout_folioitem).performClick();
        FolioFragment folio = (FolioFragment) shownIn(profile);
        ListView charges = folio.requireView().findViewById(R.id.foliofragment_charges);
        // The charges' adapter is set only once the folio arrives from ICS, which returns two
        // charges.
        waitFor(() -> charges.getAdapter() != null);
        assertEquals(2, charges.getAdapter().getCount());
        View row = charges.getAdapter().getView(0, null, charges);
        assertEquals("Room charge", ((TextView) row.findViewById(R.id.folioitemlayout_item)).getText().toString());
        // Only "189" is required, so the amount's currency and number formatting may vary.
        assertTrue(((TextView) row.findViewById(R.id.folioitemlayout_charge)).getText().toString().contains("189"));
        assertTrue(ics.requests.stream().anyMatch(r -> r.contains("GetMyAccountFolio") && r.contains("G-1001")));
        // Tapping a charge must log a view_item event containing F-301, read back through
        // ShadowLog under the "FirebaseAnalytics" tag.
        charges.performItemClick(row, 0, 0);
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("event view_item ") && log.msg.contains("F-301")));
        // the phone's back button takes the bill off the profile's list
        folio.requireView().findViewById(R.id.foliofragment_back).performClick();
        // Back empties the content container, so the child manager finds no fragment there.
        assertEquals(null, shownIn(profile));

        root.findViewById(R.id.profilefragmentlayout_settingsitem).performClick();
        assertTrue(shownIn(profile) instanceof SettingsFragment);
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void onATabletTheProfileOpensOnTheMessagesAndMarksTheChosenItem() {
        ProfileFragment profile = showProfile();
        View root = profile.requireView();
        assertTrue(shownIn(profile) instanceof MessagesFragment);
        assertTrue(root.findViewById(R.id.profilefragmentlayout_messagesitem).isActivated());

        root.findViewById(R.id.profilefragmentlayout_folioitem).performClick();
        assertTrue(shownIn(profile) instanceof FolioFragment);
        assertTrue(root.findViewById(R.id.profilefragmentlayout_folioitem).isActivated());
        assertFalse(root.findViewById(R.id.profilefragmentlayout_messagesitem).isActivated());
    }

    @Test
    public void aGlobalUserHasRequestsButNoFolio() {
        // The flag is set before the profile is created, which makes it show requests instead of
        // the folio.
        GlobalSettings.getInstance().isGlobalUser = true;
        View root = showProfile().requireView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.profilefragmentlayout_requestsitem).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.profilefragmentlayout_folioitem).getVisibility());
    }

    /**
     * Registers the "ice" client with the backend, saves SDK params whose two URLs both point at
     * it, and starts the credentials provider, which appears asynchronously and is awaited before
     * the glue is returned.
     */
    private IceAllatroGlue configureKeyBackend() throws InterruptedException {
        String redirect = "ice://auth";
        backend.registerClient("ice", "secret", redirect);
        IceAllatroGlue glue = IceApp.get(app).getIceAllatroGlue();
        glue.getAllatroSdkParamsPersister().saveAllatroSdkParams(
                new AllatroSdkParams("ice", "secret", redirect, backend.url(), backend.url()));
        glue.initCredentialsProvider();
        waitFor(() -> glue.getCredentialsProvider() != null);
        return glue;
    }

    @Test
    public void logInOpensTheMobileKeyOnceTheKeyBackendIsConfigured() throws Exception {
        // Without the key backend's settings there is no credentials provider: no log-in item.
        assertEquals(View.GONE, showProfile().requireView().findViewById(R.id.profilefragmentlayout_authitem).getVisibility());
        // The first activity is destroyed here because the next showProfile replaces the
        // controller, and tearDown only reaches the last one.
        controller.pause().stop().destroy();

        configureKeyBackend();

        ProfileFragment profile = showProfile();
        View auth = profile.requireView().findViewById(R.id.profilefragmentlayout_authitem);
        assertEquals(View.VISIBLE, auth.getVisibility());
        auth.performClick();
        // The shadow records the started intent instead of running MobileKeyFlowActivity.
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MobileKeyFlowActivity.class.getName(), started.getComponent().getClassName());
        // The item stays disabled until the profile shows again, so a second flow cannot start.
        assertFalse(auth.isEnabled());
    }

    @Test
    public void logOutAsksFirstThenEndsTheKeySession() throws Exception {
        // Logs a backend user in without any UI: the authorization request has redirects turned
        // off, so the code can be read from the Location header's query and passed to performAuth.
        // blockingAwait and blockingGet hold the test thread until the auth and the SDK are ready.
        IceAllatroGlue glue = configureKeyBackend();
        String user = backend.addUser("Ana", "Lima", "ana@guest.example");
        HttpURLConnection authorize = (HttpURLConnection) new URL(backend.url() + "/oauth/authorize?client_id=ice"
                + "&response_type=code&redirect_uri=" + Uri.encode("ice://auth") + "&user=" + user).openConnection();
        authorize.setInstanceFollowRedirects(false);
        ((AllatroBaseCredentialsProvider) glue.getCredentialsProvider())
                .performAuth(Uri.parse(authorize.getHeaderField("Location")).getQueryParameter("code")).blockingAwait();
        glue.getSdk().blockingGet();
        // RESERVATION_SELECT stands for a logged-in flow; it is checked again after the cancel to
        // show that nothing was wiped.
        glue.getMobileKeyStatePersister().saveState(MobileKeyFlowStatePersister.MobileKeyFlowState.RESERVATION_SELECT);
        // Loads the descriptions for that language id so the item's label can read "Log out".
        IceDescriptions.loadICEDescriptions(app, "00000000-0000-0000-0000-000000000001");
        ProfileFragment profile = showProfile();
        View auth = profile.requireView().findViewById(R.id.profilefragmentlayout_authitem);
        TextView label = profile.requireView().findViewById(R.id.profilefragmentlayout_authitemlabel);
        waitFor(() -> label.getText().toString().equals("Log out"));
        // the screen reads the state twice as it opens (with its texts, then on resume): both land first
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        auth.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // While the confirmation is open the item is disabled; cancelling the dialog enables it
        // again and leaves the stored state as it was.
        IceModalDialog ask = (IceModalDialog) profile.getChildFragmentManager().findFragmentByTag("IceModalDialog");
        assertFalse(auth.isEnabled());
        ask.getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(auth.isEnabled());
        assertEquals(MobileKeyFlowStatePersister.MobileKeyFlowState.RESERVATION_SELECT,
                glue.getMobileKeyStatePersister().getState().blockingGet());

        auth.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ask = (IceModalDialog) profile.getChildFragmentManager().findFragmentByTag("IceModalDialog");
        // the red button confirms
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ask.requireView()).getChildAt(1);
        buttons.getChildAt(1).performClick();
        // the credentials' own logout wipes the states too, and sets LOGIN again after its wipe
        waitFor(() -> auth.isEnabled() && label.getText().toString().equals("Log in")
                && glue.getMobileKeyStatePersister().getState().blockingGet() == MobileKeyFlowStatePersister.MobileKeyFlowState.LOGIN);
        // logged out, the item logs in again
        auth.performClick();
        assertEquals(MobileKeyFlowActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
