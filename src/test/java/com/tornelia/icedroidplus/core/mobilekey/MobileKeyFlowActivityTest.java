package com.tornelia.icedroidplus.core.mobilekey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.application.IceAllatroGlue;
import com.tornelia.icedroidplus.core.application.IceApp;
import com.tornelia.icedroidplus.core.mobilekey.creation.AccountWebViewFragment;
import com.tornelia.icedroidplus.core.mobilekey.creation.MobileKeyLandingFragment;
import com.tornelia.icedroidplus.core.mobilekey.creation.ReservationListFragment;
import com.tornelia.icedroidplus.core.mobilekey.creation.manual.ReservationImportByCodeFragment;
import com.tornelia.icedroidplus.core.mobilekey.creation.manual.ReservationImportByPhoneFragment;
import com.tornelia.icedroidplus.core.mobilekey.creation.manual.ReservationImportLandingFragment;
import com.tornelia.icedroidplus.core.mobilekey.creation.manual.ReservationImportValidatePhoneFragment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.allatro.AllatroBackend;

/** The mobile key's flow host from its entry, against the digital-key backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MobileKeyFlowActivityTest {
    private static final String REDIRECT = "https://guest-app.example/auth";
    private static final String PHONE = "+351912345678";
    private AllatroBackend backend;
    private String user;
    private String hotel;
    private String room;
    private MobileKeyFlowActivity activity;
    private final List<ActivityController<MobileKeyFlowActivity>> started = new ArrayList<>();
    /** The last error the app's Rx handler logged (a screen's handler that throws ends there): a timeout names it. */
    private static volatile Throwable rxError;

    @Before
    public void setUp() throws Exception {
        rxError = null;
        io.reactivex.functions.Consumer<? super Throwable> appHandler = RxJavaPlugins.getErrorHandler();
        RxJavaPlugins.setErrorHandler(e -> {
            rxError = e;
            if (appHandler != null) appHandler.accept(e);
        });
        backend = new AllatroBackend();
        backend.registerClient("app", "secret", REDIRECT);
        user = backend.addUser("Ada", "Lovelace", "ada@guest.example");
        hotel = backend.addAffiliate("Harbour Hotel", "Porto", "PT", null);
        room = backend.addLocation(hotel, "Room 204", "salto_lock");
        IceAllatroGlue glue = IceApp.get(RuntimeEnvironment.getApplication()).getIceAllatroGlue();
        glue.getAllatroSdkParamsPersister().saveAllatroSdkParams(
                new AllatroSdkParams("app", "secret", REDIRECT, backend.url(), backend.url()));
        glue.initCredentialsProvider();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Destroying the screens ends their subscriptions before the backend goes.
        for (ActivityController<MobileKeyFlowActivity> controller : started) controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        RxJavaPlugins.setErrorHandler(null);
        backend.close();
    }

    private String reservation(String hotelId, String code, long checkInDays, long checkOutDays, String state) {
        Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        return backend.addReservation(hotelId, room, code, "Ada", "Lovelace", PHONE,
                now.plus(checkInDays, ChronoUnit.DAYS).toString(), now.plus(checkOutDays, ChronoUnit.DAYS).toString(), state);
    }

    private void start() {
        Application app = RuntimeEnvironment.getApplication();
        MobileKeyFlowActivity.startMobileKeyFlowActivity(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<MobileKeyFlowActivity> controller = Robolectric.buildActivity(MobileKeyFlowActivity.class, intent);
        started.add(controller);
        activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting for " + what, rxError);
            Thread.sleep(20);
        }
    }

    private <T extends Fragment> T awaitShown(Class<T> type) throws InterruptedException {
        await(type.getSimpleName(), () -> type.isInstance(shown()) && shown().getView() != null);
        return type.cast(shown());
    }

    private void click(int id) {
        shown().requireView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs the user in on the account web view: the account site redirects back with a code. */
    private void signInOnWebView() throws Exception {
        AccountWebViewFragment fragment = awaitShown(AccountWebViewFragment.class);
        WebView web = fragment.requireView().findViewById(R.id.webView);
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl() + "&user=" + user).openConnection();
        c.setInstanceFollowRedirects(false);
        String location = c.getHeaderField("Location");
        assertTrue(location, location.startsWith(REDIRECT + "?code="));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location);
    }

    private RecyclerView logInFromLanding() throws Exception {
        start();
        awaitShown(MobileKeyLandingFragment.class);
        click(R.id.submit);
        signInOnWebView();
        awaitShown(ReservationListFragment.class);
        return shown().requireView().findViewById(R.id.reservationList);
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private Object flowState() {
        MobileKeyFlowActivityViewModel viewModel = new ViewModelProvider(activity).get(MobileKeyFlowActivityViewModel.class);
        return viewModel.getState().getValue().peekContent();
    }

    private void openImport(int method) throws Exception {
        click(R.id.importReservationButton);
        awaitShown(ReservationImportLandingFragment.class);
        click(method);
    }

    @Test
    public void landingThenLoginShowsCurrentAndPastReservations() throws Exception {
        backend.giveReservation(reservation(hotel, "CUR001", -1, 2, "checked_in"), user);
        String oldHotel = backend.addAffiliate("Old Mill Inn", "Braga", "PT", null);
        backend.giveReservation(reservation(oldHotel, "OLD001", -30, -28, "checked_in"), user);

        RecyclerView list = logInFromLanding();
        await("both reservations", () -> list.getAdapter().getItemCount() == 4);

        assertEquals(View.GONE, row(list, 0).findViewById(R.id.pastSectionSeparator).getVisibility());
        assertEquals("Harbour Hotel", ((TextView) row(list, 1).findViewById(R.id.reservationHotelName)).getText().toString());
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.pastSectionSeparator).getVisibility());
        assertEquals("Old Mill Inn", ((TextView) row(list, 3).findViewById(R.id.reservationHotelName)).getText().toString());
    }

    private boolean sent(String request) {
        return new ArrayList<>(backend.requests).stream().anyMatch(r -> r.startsWith(request));
    }

    /**
     * Waits for the end of the SDK's teardown that logout starts in the background: it wipes the
     * stored flow state and saves the login state again at its end, holding the glue meanwhile.
     */
    private void awaitSdkTeardown() throws InterruptedException {
        await("the app install's removal", () -> sent("DELETE /v1/users/"));
        IceAllatroGlue glue = IceApp.get(activity).getIceAllatroGlue();
        CountDownLatch released = new CountDownLatch(1);
        new Thread(() -> {
            synchronized (glue) {
                released.countDown();
            }
        }).start();
        await("the SDK's teardown", () -> released.getCount() == 0);
        // the credentials' own logout wipes the states too, and sets LOGIN again after its wipe
        await("the login state", () -> glue.getMobileKeyStatePersister().getState().blockingGet()
                == MobileKeyFlowStatePersister.MobileKeyFlowState.LOGIN);
    }

    @Test
    public void aRefusedAuthCodeOpensTheLoginPageAgain() throws Exception {
        start();
        awaitShown(MobileKeyLandingFragment.class);
        click(R.id.submit);
        WebView web = awaitShown(AccountWebViewFragment.class).requireView().findViewById(R.id.webView);
        String login = shadowOf(web).getLastLoadedUrl();
        web.loadUrl("about:blank");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, REDIRECT + "?code=unknown");
        await("the login page again", () -> login.equals(shadowOf(web).getLastLoadedUrl()));
    }

    @Test
    public void logoutShowsTheLoginAgainAlsoOnTheNextStart() throws Exception {
        logInFromLanding();
        // The list refreshes through the SDK, so it is built when the user logs out.
        await("the list's refresh", () -> sent("GET /v1/reservations/active"));

        click(R.id.logoutButton);
        assertNull(awaitShown(AccountWebViewFragment.class).getArguments());
        awaitSdkTeardown();

        start();
        assertNull(awaitShown(AccountWebViewFragment.class).getArguments());
    }

    @Test
    public void importByCodeAndLastName() throws Exception {
        String id = reservation(hotel, "ABC123", 0, 2, "reserved");
        logInFromLanding();
        openImport(R.id.importByCodeContainer);
        ReservationImportByCodeFragment screen = awaitShown(ReservationImportByCodeFragment.class);
        EditText lastName = screen.requireView().findViewById(R.id.lastNameEditText);
        await("last name filled in from the account", () -> "Lovelace".equals(lastName.getText().toString()));

        ((EditText) screen.requireView().findViewById(R.id.confirmationCodeEditText)).setText("ABC123");
        click(R.id.importReservationBtn);

        await("the imported reservation's details", () -> new MobileKeyFlowActivityViewModel.MobileKeyActivityState
                .ReservationDetailsScreen(id).equals(flowState()));
        assertEquals(user, backend.reservation(id).get("owner").getAsString());
        IceAllatroGlue glue = IceApp.get(activity).getIceAllatroGlue();
        assertEquals(id, glue.getMobileKeyStatePersister().getReservation(id).subscribeOn(Schedulers.io()).blockingGet().getId());
    }

    @Test
    public void importByCodeShowsTheErrorOfAnEmptyFieldAndOfARefusedCode() throws Exception {
        reservation(hotel, "ABC123", 0, 2, "reserved");
        logInFromLanding();
        openImport(R.id.importByCodeContainer);
        ReservationImportByCodeFragment screen = awaitShown(ReservationImportByCodeFragment.class);
        EditText code = screen.requireView().findViewById(R.id.confirmationCodeEditText);
        await("the form", () -> screen.requireView().findViewById(R.id.importReservationBtn).isEnabled());

        click(R.id.importReservationBtn);
        assertEquals(activity.getColor(R.color.red), code.getBackgroundTintList().getDefaultColor());
        assertFalse(backend.requests.contains("POST /v1/reservations/import"));

        code.setText("NOPE99");
        click(R.id.importReservationBtn);
        MobileKeyInfoScreen error = awaitShown(MobileKeyInfoScreen.class);
        assertTrue(backend.requests.contains("POST /v1/reservations/import"));

        error.requireView().findViewById(R.id.button_dismiss).performClick();
        awaitShown(ReservationImportByCodeFragment.class);
    }

    @Test
    public void importByPhoneVerifiesBySmsReadsTheCodeAndImports() throws Exception {
        String id = reservation(hotel, "PHN001", 0, 2, "reserved");
        logInFromLanding();
        openImport(R.id.importByPhoneContainer);
        ReservationImportValidatePhoneFragment verify = awaitShown(ReservationImportValidatePhoneFragment.class);
        await("the form", () -> verify.requireView().findViewById(R.id.importReservationBtn).isEnabled());
        ((EditText) verify.requireView().findViewById(R.id.phoneNumberEditText)).setText(PHONE);
        ((EditText) verify.requireView().findViewById(R.id.lastNameEditText)).setText("Lovelace");

        click(R.id.importReservationBtn);
        ReservationImportByPhoneFragment byPhone = awaitShown(ReservationImportByPhoneFragment.class);
        String sent = backend.verificationCode(PHONE);
        assertTrue(sent != null);

        // Play services (played here) hands the screen's receiver the retrieved SMS's consent
        // intent; the screen asks the user's consent and gets the message back as its result.
        Intent consent = new Intent("standin.sms.USER_CONSENT");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SmsRetriever.SEND_PERMISSION);
        activity.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent));
        shadowOf(Looper.getMainLooper()).idle();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(consent.getAction(), asked.getAction());
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your Harbour Hotel code is " + sent));
        shadowOf(Looper.getMainLooper()).idle();
        EditText code = byPhone.requireView().findViewById(R.id.phoneNumberConfirmationEditText);
        assertEquals(sent, code.getText().toString());
        await("the form", () -> byPhone.requireView().findViewById(R.id.importReservationBtn).isEnabled());
        click(R.id.importReservationBtn);

        await("the imported reservation's details", () -> new MobileKeyFlowActivityViewModel.MobileKeyActivityState
                .ReservationDetailsScreen(id).equals(flowState()));
        assertEquals(user, backend.reservation(id).get("owner").getAsString());
    }
}
