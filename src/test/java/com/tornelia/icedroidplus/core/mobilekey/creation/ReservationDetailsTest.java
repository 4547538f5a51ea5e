/*
 * Tests the reservation details screen of the mobile-key flow under Robolectric, with an IcsServer
 * serving the app's texts and an AllatroBackend serving the key service. setUp points the app at
 * both and signs the user in directly: it fetches an authorization code from the backend and
 * passes it to performAuth, so every test starts signed in. Each test adds a hotel with its own
 * config, gives the user a reservation there, copies the SDK's active list into the local
 * persister, opens the details through onReservationSelected and presses buttons. Results are read
 * from the backend's stored reservation, requests and tickets, from the locally stored
 * reservation, and from which click listener or panel the screen shows.
 */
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
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.allatro.auth.AllatroBaseCredentialsProvider;
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationState;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.application.IceAllatroGlue;
import com.tornelia.icedroidplus.core.application.IceApp;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.mobilekey.AllatroSdkParams;
import com.tornelia.icedroidplus.core.mobilekey.DigitalKeyActivity;
import com.tornelia.icedroidplus.core.mobilekey.MobileKeyFlowActivity;
import com.tornelia.icedroidplus.core.mobilekey.idverification.IdVerificationFlowActivity;
import com.tornelia.icedroidplus.core.mobilekey.persistence.CreditCardState;
import com.tornelia.icedroidplus.core.mobilekey.persistence.Reservation;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.Session;

import io.reactivex.schedulers.Schedulers;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.joda.time.DateTime;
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
        // The ICS URL and device id go into IceCache before GlobalSettings.init; the due-in notice
        // test repeats this order after swapping servers.
        IceCache.put(app, "icsUrl", ics.baseUrl());
        IceCache.put(app, "deviceId", "tablet-1201");
        GlobalSettings.getInstance().init(app);
        Session.setSessionFactory(Session::new);
        backend.registerClient("ice", "secret", REDIRECT);
        user = backend.addUser("Ana", "Lima", "ana@guest.example");
        glue = IceApp.get(app).getIceAllatroGlue();
        glue.getAllatroSdkParamsPersister().saveAllatroSdkParams(new AllatroSdkParams("ice", "secret", REDIRECT, backend.url(), backend.url()));
        glue.initCredentialsProvider();
        // initCredentialsProvider can finish in the background, so this polls until the provider
        // exists before it is cast and used.
        waitFor(() -> glue.getCredentialsProvider() != null);
        // The authorize URL is built by hand with the registered client and a user parameter; with
        // redirects off, the code query parameter of the Location header goes to performAuth, and
        // blockingAwait keeps setUp waiting until sign-in completes.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "/oauth/authorize?client_id=ice&response_type=code&redirect_uri="
                + Uri.encode(REDIRECT) + "&user=" + user).openConnection();
        c.setInstanceFollowRedirects(false);
        ((AllatroBaseCredentialsProvider) glue.getCredentialsProvider())
                .performAuth(Uri.parse(c.getHeaderField("Location")).getQueryParameter("code")).blockingAwait();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Only the last opened controller exists; recreate replaces the activity inside the
            // same controller, so one destroy covers it.
            controller.pause().stop().destroy();
        }
        backend.close();
        ics.close();
    }

    /**
     * The 15-second polling wait; the assertion fails the test on timeout, and the final idle runs
     * anything posted by the last check.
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

    /** A reservation of the signed-in guest at a hotel with the given settings, stored on the device as the list stores it. */
    private String reservation(JsonObject hotelConfig, String state) {
        return reservation(hotelConfig, state, "2026-12-14T15:00:00Z");
    }

    private String reservation(JsonObject hotelConfig, String state, String checkIn) {
        // Each call adds a new affiliate, so the config given here only affects this reservation;
        // it decides which panels the details screen shows.
        String hotel = backend.addAffiliate("Harbor House", "Toronto", "CA", hotelConfig);
        String room = backend.addLocation(hotel, "1201", "salto_lock");
        // The confirmation code is built from the state, for example C-reserved; the check-out far
        // in the future keeps the stay in the active list.
        String id = backend.addReservation(hotel, room, "C-" + state, "Ana", "Lima", "+14165550100",
                checkIn, "2099-12-20T11:00:00Z", state);
        backend.giveReservation(id, user);
        // Fills the local store from the SDK's active list the way the list screen would, since
        // the details screen reads the stored reservation.
        glue.getSdk().flatMap(sdk -> sdk.getActiveReservationsList())
                .flatMapCompletable(list -> glue.getMobileKeyStatePersister().persistReservations(list)).subscribeOn(Schedulers.io()).blockingAwait();
        return id;
    }

    private ReservationDetailsFragment open(String reservationId) throws InterruptedException {
        // Built without an intent; onReservationSelected moves the flow straight to the details
        // fragment.
        controller = Robolectric.buildActivity(MobileKeyFlowActivity.class).setup();
        controller.get().onReservationSelected(reservationId);
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag(ReservationDetailsFragment.FRAGMENT_TAG) != null);
        ReservationDetailsFragment fragment = (ReservationDetailsFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(ReservationDetailsFragment.FRAGMENT_TAG);
        // Waits until the screen has rendered at least one of its two buttons, which means the
        // reservation was loaded.
        waitFor(() -> visible(fragment, R.id.actionBtn) || visible(fragment, R.id.checkoutBtn));
        return fragment;
    }

    static boolean visible(androidx.fragment.app.Fragment fragment, int id) {
        // Returns false while the fragment has no view or lacks the id, so it can be polled before
        // the screen is built.
        View view = fragment.getView() == null ? null : fragment.getView().findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    private Reservation stored(String reservationId) {
        return glue.getMobileKeyStatePersister().getReservation(reservationId).subscribeOn(Schedulers.io()).blockingGet();
    }

    private String backendState(String reservationId) {
        // The backend's raw state string under attributes, as opposed to the enum kept on the
        // device.
        return backend.reservation(reservationId).getAsJsonObject("attributes").get("state").getAsString();
    }

    @Test
    public void theRefreshButtonBringsTheBackendsChangeAndTheReservationCanThenBeCheckedIn() throws Exception {
        String id = reservation(new JsonObject(), "pending");
        ReservationDetailsFragment fragment = open(id);
        View action = fragment.requireView().findViewById(R.id.actionBtn);
        // For a pending stay the action button holds some other listener, which here refreshes the
        // reservation.
        assertFalse(shadowOf(action).getOnClickListener() instanceof CheckInButtonClickListener);
        assertEquals("Harbor House", ((TextView) fragment.requireView().findViewById(R.id.hotelNameView)).getText().toString());

        // the hotel opens check-in; the guest refreshes
        backend.reservation(id).getAsJsonObject("attributes").addProperty("state", "reserved");
        action.performClick();
        // After the refresh the button switches to the check-in listener and the local copy holds
        // the new state.
        waitFor(() -> shadowOf(action).getOnClickListener() instanceof CheckInButtonClickListener && visible(fragment, R.id.actionBtn));
        assertEquals(AllatroReservationState.RESERVED, stored(id).getState());
    }

    @Test
    public void aDueInNoticeWithAClosingBracketOnlyIsShownAsWritten() throws Exception {
        // the property's due-in text has a closing bracket but no placeholder
        Path data = Files.createTempFile("ics-data", ".json");
        // Swaps the notice's template sentence for one that has a closing bracket but no [code]
        // placeholder, in a copy of the default data.
        Files.write(data, new String(Files.readAllBytes(IcsServer.DEFAULT_DATA), StandardCharsets.UTF_8)
                .replace("Your confirmation code is [code].", "Bring your ID :]").getBytes(StandardCharsets.UTF_8));
        ics.close();
        ics = IcsServer.start(data);
        IceCache.put(app, "icsUrl", ics.baseUrl());
        GlobalSettings.getInstance().init(app);
        // The descriptions are reloaded from the new server before the screen opens, so the notice
        // below comes from the edited data.
        assertTrue(IceDescriptions.loadICEDescriptions(app, "00000000-0000-0000-0000-000000000001"));
        ReservationDetailsFragment fragment = open(reservation(new JsonObject(), "reserved"));
        // The replaced sentence appears unchanged after the standard first sentence, because there
        // is no placeholder to fill.
        assertEquals("Check in here once your stay begins. Bring your ID :]", ((TextView) fragment.requireView()
                .findViewById(R.id.reservationDetailsNoticeDescription)).getText().toString());
    }

    @Test
    public void mobileCheckInIsFollowedToCheckedInAndThenAKeyIsCreated() throws Exception {
        String id = reservation(new JsonObject(), "reserved");
        ReservationDetailsFragment fragment = open(id);
        View action = fragment.requireView().findViewById(R.id.actionBtn);
        // A reserved stay gets the check-in listener straight away.
        assertTrue(shadowOf(action).getOnClickListener() instanceof CheckInButtonClickListener);
        action.performClick();
        // Check-in is followed until the room section appears; the backend and the local copy then
        // both say checked in, and check-out is offered.
        waitFor(() -> visible(fragment, R.id.roomSection) && visible(fragment, R.id.actionBtn));
        assertEquals("checked_in", backendState(id));
        assertEquals(AllatroReservationState.CHECKED_IN, stored(id).getState());
        assertTrue(visible(fragment, R.id.checkoutBtn));

        // the checked-in guest activates the key: it is made and the door screen opens
        action.performClick();
        // Activating the key ends in starting DigitalKeyActivity; peeking waits without consuming
        // the intent, so getNextStartedActivity still returns it.
        waitFor(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(DigitalKeyActivity.class.getName(), started.getComponent().getClassName());
        // The key creation request is matched on the exact path with this reservation's id.
        assertTrue(backend.requests.stream().anyMatch(r -> r.matches("POST /v1/reservations/" + id + "/keys")));
    }

    @Test
    public void aFailedCheckInShowsItsErrorAndOffersToTryAgain() throws Exception {
        JsonObject config = new JsonObject();
        // With this flag the hotel requires an ID, so the details show an enabled verification
        // panel that opens IdVerificationFlowActivity.
        config.addProperty("id_verification_required", true);
        String id = reservation(config, "reserved");
        ReservationDetailsFragment fragment = open(id);
        // the hotel wants an ID: the screen asks for it
        assertTrue(visible(fragment, R.id.idVerificationPanel));
        assertTrue(fragment.requireView().findViewById(R.id.idVerificationPanel).isEnabled());
        fragment.requireView().findViewById(R.id.idVerificationPanel).performClick();
        assertEquals(IdVerificationFlowActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        // checked in without one, the hotel refuses
        View action = fragment.requireView().findViewById(R.id.actionBtn);
        action.performClick();
        // After the refusal the button leaves the check-in listener but still has one, and both
        // sides stay reserved.
        waitFor(() -> visible(fragment, R.id.actionBtn) && !(shadowOf(action).getOnClickListener() instanceof CheckInButtonClickListener));
        assertEquals("reserved", backendState(id));
        assertEquals(AllatroReservationState.RESERVED, stored(id).getState());
        assertNotNull(shadowOf(action).getOnClickListener());
    }

    @Test
    public void anExpeditedCheckInIsRequestedForTheChosenTime() throws Exception {
        JsonObject config = new JsonObject();
        // The flag is sent as a string here, unlike the boolean flags the other tests use.
        config.addProperty("expedited_checkin_enabled", "true");
        // A pending stay whose check-in is a day ahead, which is when the expedited check-in time
        // field shows.
        String id = reservation(config, "pending", Instant.now().plus(1, ChronoUnit.DAYS).toString());
        ReservationDetailsFragment fragment = open(id);
        assertTrue(visible(fragment, R.id.checkInTimeView));

        // the guest picks a time two hours from now and writes a note
        DateTime chosen = DateTime.now().plusHours(2).withSecondOfMinute(0).withMillisOfSecond(0);
        // The window is set on the view model; the picker opened next only reflects it and is
        // dismissed without changes.
        new ViewModelProvider(fragment).get(ReservationDetailsViewModel.class).setExpeditedCheckInWindow(chosen);
        fragment.requireView().findViewById(R.id.checkInTimeView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialTimePicker picker = (MaterialTimePicker) controller.get().getSupportFragmentManager().findFragmentByTag("DialogFragment");
        assertEquals(chosen.getHourOfDay(), picker.getHour());
        assertEquals(chosen.getMinuteOfHour(), picker.getMinute());
        picker.dismiss();
        ((EditText) fragment.requireView().findViewById(R.id.notesView)).setText("Late flight");
        fragment.requireView().findViewById(R.id.actionBtn).performClick();

        // Success means exactly one ticket, the time field gone and the action button visible
        // again.
        waitFor(() -> backend.tickets.size() == 1 && visible(fragment, R.id.actionBtn) && !visible(fragment, R.id.checkInTimeView));
        JsonObject ticket = backend.tickets.get(0);
        assertEquals("expedited_check_in", ticket.get("type").getAsString());
        assertEquals("Late flight", ticket.getAsJsonObject("body").get("notes").getAsString());
        // The window is sent as an ISO instant in UTC built from the chosen millis.
        assertEquals(Instant.ofEpochMilli(chosen.getMillis()).toString(), ticket.getAsJsonObject("body").get("time_window").getAsString());
        // one request per stay: the form is not offered again
        assertTrue(glue.getMobileKeyStatePersister().getExpeditedCheckInAttempt(id).subscribeOn(Schedulers.io()).blockingGet());
        assertFalse(visible(fragment, R.id.checkInTimeView));
    }

    @Test
    public void theFolioShowsItsItemsIsEmailedAndCheckOutFollowsItsWarning() throws Exception {
        String id = reservation(new JsonObject(), "checked_in");
        // Two bill items on two different days, listed later day first, and a balance of 42.5.
        backend.setFolio(id, JsonParser.parseString("{\"billItems\":["
                + "{\"amount\":{\"amount\":30,\"currencyCode\":\"USD\"},\"date\":\"2026-12-15\",\"description\":\"Minibar\"},"
                + "{\"amount\":{\"amount\":12.5,\"currencyCode\":\"USD\"},\"date\":\"2026-12-14\",\"description\":\"Breakfast\"}],"
                + "\"currentBalance\":{\"amount\":42.5,\"currencyCode\":\"USD\"}}").getAsJsonObject());
        ReservationDetailsFragment details = open(id);
        details.requireView().findViewById(R.id.checkoutBtn).performClick();
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag(ReservationFolioFragment.FRAGMENT_TAG) != null);
        ReservationFolioFragment folio = (ReservationFolioFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(ReservationFolioFragment.FRAGMENT_TAG);
        // Three sections: the stay plus one per day.
        waitFor(() -> folio.getView() != null && folio.getFolioAdapter().getSectionCount() == 3);
        // the stay, then one section per day in order: 14th breakfast, 15th minibar
        assertEquals(5, folio.getFolioAdapter().getItemCount());
        String total = ((TextView) folio.requireView().findViewById(R.id.folioTotalChargesValue)).getText().toString();
        assertTrue(total, total.contains("42.50"));
        RecyclerView list = folio.requireView().findViewById(R.id.folioList);
        // Measured with unspecified specs so every row is laid out and the child indexes follow
        // the adapter positions.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        assertEquals("Breakfast", ((TextView) list.getChildAt(2).findViewById(R.id.folioItemDescription)).getText().toString());
        assertEquals("Minibar", ((TextView) list.getChildAt(4).findViewById(R.id.folioItemDescription)).getText().toString());

        // the folio goes by e-mail; check-out waits for the guest to confirm the warning
        ((TextInputLayout) folio.requireView().findViewById(R.id.folioEmailInput)).getEditText().setText("ana@guest.example");
        ((CheckBox) folio.requireView().findViewById(R.id.folioEmailCheckbox)).setChecked(true);
        folio.requireView().findViewById(R.id.actionBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Check-out first shows a modal warning in the folio's child fragment manager; no ticket
        // has been sent yet.
        DialogFragment warning = (DialogFragment) folio.getChildFragmentManager().findFragmentByTag("IceModalDialog");
        assertNotNull(warning);
        assertTrue(backend.tickets.isEmpty());
        // The dialog root's second child is its button row, and that row's second button confirms.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) warning.requireView()).getChildAt(1);
        buttons.getChildAt(1).performClick();

        // Confirming sends the e-mail ticket, checks out on both sides and closes the folio.
        waitFor(() -> "checked_out".equals(backendState(id)) && stored(id).getState() == AllatroReservationState.CHECKED_OUT
                && controller.get().getSupportFragmentManager().findFragmentByTag(ReservationFolioFragment.FRAGMENT_TAG) == null);
        assertEquals("email_folio", backend.tickets.get(0).get("type").getAsString());
        assertEquals("ana@guest.example", backend.tickets.get(0).getAsJsonObject("body").get("email").getAsString());
    }

    @Test
    public void aFolioThatFailedToLoadStaysEmptyWithoutCheckOutWhenTheScreenIsRecreated() throws Exception {
        // the backend has no folio for the stay
        String id = reservation(new JsonObject(), "checked_in");
        // The backend has no folio for this stay, so the screen shows its empty frame and hides
        // the check-out panel.
        open(id).requireView().findViewById(R.id.checkoutBtn).performClick();
        waitFor(() -> folio() != null && visible(folio(), R.id.emptyFrame));
        assertFalse(visible(folio(), R.id.bottomButtonKeyPanel));

        // recreate rebuilds the activity and restores the folio fragment; the failed load must
        // still show empty and without check-out afterwards.
        controller.recreate();
        waitFor(() -> folio() != null && folio().getView() != null);
        assertTrue(visible(folio(), R.id.emptyFrame));
        assertFalse(visible(folio(), R.id.bottomButtonKeyPanel));
    }

    private ReservationFolioFragment folio() {
        return (ReservationFolioFragment) controller.get().getSupportFragmentManager().findFragmentByTag(ReservationFolioFragment.FRAGMENT_TAG);
    }

    @Test
    public void checkInAsksForACardAndTheCardPagesTokenIsSavedAndSent() throws Exception {
        JsonObject config = new JsonObject();
        // Card on file and manual entry on: check-in needs a card first.
        config.addProperty("cc_on_file", true);
        config.addProperty("cc_manual_entry_enabled", true);
        String id = reservation(config, "reserved");
        ReservationDetailsFragment details = open(id);
        View panel = details.requireView().findViewById(R.id.creditCardPanel);
        assertTrue(visible(details, R.id.creditCardPanel));

        // without a card, check-in does not start: the card panel is pointed out
        details.requireView().findViewById(R.id.actionBtn).performClick();
        // Pressing check-in without a card sends no check-in request and leaves the card panel
        // enabled.
        waitFor(() -> panel.isEnabled() && visible(details, R.id.actionBtn));
        assertTrue(backend.requests.stream().noneMatch(r -> r.contains("async_check_in")));

        // the card form loads the payment page, which reads the guest's payment session through its bridge
        panel.performClick();
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag(CreditCardFragment.FRAGMENT_TAG) != null);
        CreditCardFragment card = (CreditCardFragment) controller.get().getSupportFragmentManager().findFragmentByTag(CreditCardFragment.FRAGMENT_TAG);
        WebView web = card.requireView().findViewById(R.id.webView);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("file:///android_asset/mycheck/sandbox.html", shadowOf(web).getLastLoadedUrl());
        // Opening the asset proves the loaded page is packaged with the app.
        app.getAssets().open("mycheck/sandbox.html").close();
        // The page reaches the app through the JavaScript interface named Android, which hands it
        // a token and a public key.
        CreditCardFragment.WebAppInterface bridge = (CreditCardFragment.WebAppInterface) shadowOf(web).getJavascriptInterface("Android");
        assertNotNull(bridge.getMyCheckToken());
        assertTrue(bridge.getMyCheckPublicKey(), bridge.getMyCheckPublicKey().startsWith("pk_"));

        // the page hands back the chosen card as a token (on the web view's thread): it is kept with the reservation
        Thread page = new Thread(() -> bridge.setCreditCardToken("tok_5f1c9a", "visa", "411111", "1111", 12, 2030));
        page.start();
        page.join();
        waitFor(() -> stored(id).getCreditCardState() instanceof CreditCardState.ManualCcEntryIsSet && visible(card, R.id.ccButtonPanel));
        assertEquals("tok_5f1c9a", ((CreditCardState.ManualCcEntryIsSet) stored(id).getCreditCardState()).getCardToken());

        // back on the details, check-in goes with the card
        card.requireView().findViewById(R.id.ccButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> details.getView() != null && visible(details, R.id.actionBtn));
        details.requireView().findViewById(R.id.actionBtn).performClick();
        waitFor(() -> "checked_in".equals(backendState(id)));
        assertTrue(backend.requests.stream().anyMatch(r -> r.equals("PUT /v1/reservations/" + id + "/async_check_in_with_cc")));
    }
}
