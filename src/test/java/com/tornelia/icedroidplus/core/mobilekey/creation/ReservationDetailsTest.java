package com.tornelia.icedroidplus.core.mobilekey.creation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.allatro.auth.AllatroBaseCredentialsProvider;
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationState;
import com.google.gson.JsonObject;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.application.IceAllatroGlue;
import com.tornelia.icedroidplus.core.application.IceApp;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.mobilekey.AllatroSdkParams;
import com.tornelia.icedroidplus.core.mobilekey.DigitalKeyActivity;
import com.tornelia.icedroidplus.core.mobilekey.MobileKeyFlowActivity;
import com.tornelia.icedroidplus.core.mobilekey.persistence.Reservation;
import com.tornelia.icedroidplus.core.utility.Session;

import io.reactivex.schedulers.Schedulers;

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

import standin.allatro.AllatroBackend;
import standin.app.IcsServer;
import standin.app.ShadowXml;

/** The reservation details in the mobile-key flow: refresh, check-in, key, against the key backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class)
public class ReservationDetailsTest {
    private static final String REDIRECT = "ice://auth";
    private IcsServer ics;
    private AllatroBackend backend;
    private Application app;
    private IceAllatroGlue glue;
    private String user;
    private ActivityController<MobileKeyFlowActivity> controller;

    @Before
    public void setUp() throws Exception {
        ics = IcsServer.start();
        backend = new AllatroBackend();
        app = RuntimeEnvironment.getApplication();
        IceCache.put(app, "icsUrl", ics.baseUrl());
        IceCache.put(app, "deviceId", "tablet-1201");
        GlobalSettings.getInstance().init(app);
        Session.setSessionFactory(Session::new);
        backend.registerClient("ice", "secret", REDIRECT);
        user = backend.addUser("Ana", "Lima", "ana@guest.example");
        glue = IceApp.get(app).getIceAllatroGlue();
        glue.getAllatroSdkParamsPersister().saveAllatroSdkParams(new AllatroSdkParams("ice", "secret", REDIRECT, backend.url(), backend.url()));
        glue.initCredentialsProvider();
        waitFor(() -> glue.getCredentialsProvider() != null);
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "/oauth/authorize?client_id=ice&response_type=code&redirect_uri="
                + Uri.encode(REDIRECT) + "&user=" + user).openConnection();
        c.setInstanceFollowRedirects(false);
        ((AllatroBaseCredentialsProvider) glue.getCredentialsProvider())
                .performAuth(Uri.parse(c.getHeaderField("Location")).getQueryParameter("code")).blockingAwait();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        backend.close();
        ics.close();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A reservation of the signed-in guest at a hotel with the given settings, stored on the device as the list stores it. */
    private String reservation(JsonObject hotelConfig, String state) {
        String hotel = backend.addAffiliate("Harbor House", "Toronto", "CA", hotelConfig);
        String room = backend.addLocation(hotel, "1201", "salto_lock");
        String id = backend.addReservation(hotel, room, "C-" + state, "Ana", "Lima", "+14165550100",
                "2026-12-14T15:00:00Z", "2099-12-20T11:00:00Z", state);
        backend.giveReservation(id, user);
        glue.getSdk().flatMap(sdk -> sdk.getActiveReservationsList())
                .flatMapCompletable(list -> glue.getMobileKeyStatePersister().persistReservations(list)).subscribeOn(Schedulers.io()).blockingAwait();
        return id;
    }

    private ReservationDetailsFragment open(String reservationId) throws InterruptedException {
        controller = Robolectric.buildActivity(MobileKeyFlowActivity.class).setup();
        controller.get().onReservationSelected(reservationId);
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag(ReservationDetailsFragment.FRAGMENT_TAG) != null);
        ReservationDetailsFragment fragment = (ReservationDetailsFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(ReservationDetailsFragment.FRAGMENT_TAG);
        waitFor(() -> visible(fragment, R.id.actionBtn) || visible(fragment, R.id.checkoutBtn));
        return fragment;
    }

    static boolean visible(androidx.fragment.app.Fragment fragment, int id) {
        View view = fragment.getView() == null ? null : fragment.getView().findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    private Reservation stored(String reservationId) {
        return glue.getMobileKeyStatePersister().getReservation(reservationId).subscribeOn(Schedulers.io()).blockingGet();
    }

    private String backendState(String reservationId) {
        return backend.reservation(reservationId).getAsJsonObject("attributes").get("state").getAsString();
    }

    @Test
    public void theRefreshButtonBringsTheBackendsChangeAndTheReservationCanThenBeCheckedIn() throws Exception {
        String id = reservation(new JsonObject(), "pending");
        ReservationDetailsFragment fragment = open(id);
        View action = fragment.requireView().findViewById(R.id.actionBtn);
        assertFalse(shadowOf(action).getOnClickListener() instanceof CheckInButtonClickListener);
        assertEquals("Harbor House", ((android.widget.TextView) fragment.requireView().findViewById(R.id.hotelNameView)).getText().toString());

        // the hotel opens check-in; the guest refreshes
        backend.reservation(id).getAsJsonObject("attributes").addProperty("state", "reserved");
        action.performClick();
        waitFor(() -> shadowOf(action).getOnClickListener() instanceof CheckInButtonClickListener && visible(fragment, R.id.actionBtn));
        assertEquals(AllatroReservationState.RESERVED, stored(id).getState());
    }

    @Test
    public void mobileCheckInIsFollowedToCheckedInAndThenAKeyIsCreated() throws Exception {
        String id = reservation(new JsonObject(), "reserved");
        ReservationDetailsFragment fragment = open(id);
        View action = fragment.requireView().findViewById(R.id.actionBtn);
        assertTrue(shadowOf(action).getOnClickListener() instanceof CheckInButtonClickListener);
        action.performClick();
        waitFor(() -> visible(fragment, R.id.roomSection) && visible(fragment, R.id.actionBtn));
        assertEquals("checked_in", backendState(id));
        assertEquals(AllatroReservationState.CHECKED_IN, stored(id).getState());
        assertTrue(visible(fragment, R.id.checkoutBtn));

        // the checked-in guest activates the key: it is made and the door screen opens
        action.performClick();
        waitFor(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(DigitalKeyActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(backend.requests.stream().anyMatch(r -> r.matches("POST /v1/reservations/" + id + "/keys")));
    }

    @Test
    public void aFailedCheckInShowsItsErrorAndOffersToTryAgain() throws Exception {
        JsonObject config = new JsonObject();
        config.addProperty("id_verification_required", true);
        String id = reservation(config, "reserved");
        ReservationDetailsFragment fragment = open(id);
        // the hotel wants an ID: the screen asks for it
        assertTrue(visible(fragment, R.id.idVerificationPanel));
        assertTrue(fragment.requireView().findViewById(R.id.idVerificationPanel).isEnabled());

        // checked in without one, the hotel refuses
        View action = fragment.requireView().findViewById(R.id.actionBtn);
        action.performClick();
        waitFor(() -> visible(fragment, R.id.actionBtn) && !(shadowOf(action).getOnClickListener() instanceof CheckInButtonClickListener));
        assertEquals("reserved", backendState(id));
        assertEquals(AllatroReservationState.RESERVED, stored(id).getState());
        assertNotNull(shadowOf(action).getOnClickListener());
    }
}
