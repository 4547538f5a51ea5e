package com.allatro.mobilesdk.digitalkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.allatro.TestLogger;
import com.allatro.api.v1.ticket.TicketDetailsResponse;
import com.allatro.auth.AllatroAuthConfiguration;
import com.allatro.auth.AllatroBaseCredentialsProvider;
import com.allatro.auth.CredentialsProviderFactory;
import com.allatro.mobilesdk.digitalkey.api.AllatroCreditCardRequirement;
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationState;
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationWithDetails;
import com.allatro.mobilesdk.digitalkey.api.AllatroUser;
import com.allatro.mobilesdk.digitalkey.api.Folio;
import com.allatro.mobilesdk.digitalkey.api.OfferMessage;
import com.allatro.mobilesdk.digitalkey.api.ServiceRequestMessage;
import com.allatro.mobilesdk.digitalkey.api.ServiceTicketStatus;
import com.allatro.mobilesdk.digitalkey.api.TaskState;
import com.allatro.mobilesdk.digitalkey.api.UserMessagesGroup;
import com.allatro.mobilesdk.digitalkey.internal.AllatroMobileSdkWithListenersImpl;
import com.allatro.mobilesdk.digitalkey.internal.persistence.MatchType;
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrilin.NorrilinCloud;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import standin.allatro.AllatroBackend;

@RunWith(RobolectricTestRunner.class)
public class AllatroMobileSdkTest {
    private static final String REDIRECT = "https://guest-app.example/auth";
    private AllatroBackend backend;
    private Application app;
    private String userId;
    private String hotel;
    private String room;
    private AllatroBaseCredentialsProvider credentials;
    private AllatroMobileSdkWithRx sdk;

    @Before
    public void setUp() throws Exception {
        backend = new AllatroBackend();
        backend.registerClient("app", "secret", REDIRECT);
        userId = backend.addUser("Ada", "Lovelace", "ada@guest.example");
        JsonObject config = new JsonObject();
        config.addProperty("cc_on_file", true);
        config.addProperty("cc_manual_entry_enabled", true);
        config.addProperty("expedited_checkin_enabled", "true");
        config.addProperty("check_in_time", "15:00");
        hotel = backend.addAffiliate("Harbour Hotel", "Porto", "PT", config);
        room = backend.addLocation(hotel, "Room 204", "salto_lock");
        app = RuntimeEnvironment.getApplication();
        CustomEnvironment environment = new CustomEnvironment(backend.url(), backend.url());
        credentials = CredentialsProviderFactory.createProvider(app, () -> Unit.INSTANCE,
                new AllatroAuthConfiguration("app", "secret", REDIRECT, environment), false, new TestLogger());
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "/oauth/authorize?client_id=app&response_type=code&redirect_uri="
                + Uri.encode(REDIRECT) + "&user=" + userId).openConnection();
        c.setInstanceFollowRedirects(false);
        credentials.performAuth(Uri.parse(c.getHeaderField("Location")).getQueryParameter("code")).blockingAwait();
        sdk = build(environment);
    }

    private AllatroMobileSdkWithRx build(ApiEnvironment environment) {
        return AllatroMobileSdkWithRx.Companion.build(app, environment, credentials, "com.guest.app", Collections.emptyList(),
                false, new TestLogger(), "fcm-1", true).blockingGet();
    }

    @After
    public void tearDown() {
        backend.close();
    }

    private String reservation(String confirmation, String state) {
        return backend.addReservation(hotel, room, confirmation, "Ada", "Lovelace", "+351900000001",
                "2026-12-14T15:00:00Z", "2026-12-16T11:00:00Z", state);
    }

    private static long installCreations(AllatroBackend backend) {
        return backend.requests.stream().filter(r -> r.matches("POST /v1/users/.*/app_installs")).count();
    }

    @Test
    public void buildCreatesTheAppInstallThenFindsItAndUpdatesItsPushToken() {
        String installId = sdk.getAppInstall().blockingGet();
        assertEquals("fcm-1", backend.appInstall(installId).getAsJsonObject("attributes").get("message_platform_id").getAsString());

        AllatroMobileSdkWithRx again = build(new CustomEnvironment(backend.url(), backend.url()));
        assertEquals(installId, again.getAppInstall().blockingGet());
        assertEquals(1, installCreations(backend));

        again.updateFcmToken("fcm-2").blockingAwait();
        assertEquals("fcm-2", backend.appInstall(installId).getAsJsonObject("attributes").get("message_platform_id").getAsString());
    }

    @Test
    public void reservationsListedByIdMostRecentAndUserInfo() {
        String reserved = reservation("C-1", "reserved");
        String checkedIn = reservation("C-2", "checked_in");
        backend.giveReservation(reserved, userId);
        assertNull(sdk.getMostRecentCheckedInReservation().blockingGet());
        backend.giveReservation(checkedIn, userId);
        backend.giveReservation(reservation("C-3", "checked_out"), userId);
        reservation("C-4", "reserved");

        List<AllatroReservationWithDetails> active = sdk.getActiveReservationsList().blockingGet();
        assertEquals(2, active.size());
        AllatroReservationWithDetails first = sdk.getReservationById(reserved).blockingGet();
        assertEquals("C-1", first.getConfirmationId());
        assertEquals("Room 204", first.getRoom());
        assertEquals("Harbour Hotel", first.getHotel().getHotelName());
        assertEquals(15, first.getHotel().getCheckInTime().getHour());
        assertTrue(first.getHotel().getExpeditedCheckInRequestEnabled());
        assertTrue(first.getCanCheckIn());
        assertEquals(checkedIn, sdk.getMostRecentCheckedInReservation().blockingGet().getId());
        assertEquals(AllatroReservationState.CHECKED_IN, sdk.getMostRecentCheckedInReservation().blockingGet().getState());

        assertFalse(sdk.hasDigitalKey(reserved).blockingFirst());

        AllatroUser user = sdk.getUserInfo().blockingGet();
        assertEquals(userId, user.getUserId());
        assertEquals("Lovelace", user.getLastName());
    }

    @Test
    public void importByCodeAndByVerifiedPhoneAndRefusedImports() {
        String byCode = reservation("C-10", "reserved");
        AllatroMobileSdkWithRx.ReservationImportResult imported = sdk.tryToImportReservation("C-10", "lovelace").blockingGet();
        assertEquals(byCode, ((AllatroMobileSdkWithRx.ReservationImportResult.Success) imported).getReservationWithDetails().getId());
        assertSame(AllatroMobileSdkWithRx.ReservationImportResult.LastNameNotMatch.INSTANCE, sdk.tryToImportReservation("C-10", "Byron").blockingGet());
        assertSame(AllatroMobileSdkWithRx.ReservationImportResult.NotFound.INSTANCE, sdk.tryToImportReservation("C-99", "Lovelace").blockingGet());

        String byPhone = backend.addReservation(hotel, room, "C-11", "Ada", "Lovelace", "+351911111111",
                "2026-12-20T15:00:00Z", "2026-12-21T11:00:00Z", "reserved");
        assertSame(AllatroMobileSdkWithRx.PhoneReservationImportResult.IllegalArguments.INSTANCE,
                sdk.tryToImportReservationByPhoneNumber("+351911111111", "000000", "Lovelace").blockingGet());
        sdk.verifyPhoneNumber("+351911111111", AllatroMobileSdkWithRx.PhoneValidationChannel.SMS, Locale.US).blockingAwait();
        AllatroMobileSdkWithRx.PhoneReservationImportResult phone = sdk.tryToImportReservationByPhoneNumber(
                "+351911111111", backend.verificationCode("+351911111111"), "Lovelace").blockingGet();
        List<AllatroReservationWithDetails> found = ((AllatroMobileSdkWithRx.PhoneReservationImportResult.Success) phone).getReservationsWithDetails();
        assertEquals(1, found.size());
        assertEquals(byPhone, found.get(0).getId());
    }

    private TaskState finalState(io.reactivex.Observable<TaskState> states) {
        return states.filter(s -> s == TaskState.SUCCESS || s == TaskState.ERROR).timeout(20, TimeUnit.SECONDS).blockingFirst();
    }

    @Test
    public void checkInWithAttachmentsOrCardTokenThenCheckOutObservedToTheirEnd() throws Exception {
        String withId = reservation("C-20", "reserved");
        String withCard = reservation("C-21", "reserved");
        backend.giveReservation(withId, userId);
        backend.giveReservation(withCard, userId);
        File document = File.createTempFile("idcard", ".jpg");
        Files.write(document.toPath(), new byte[]{1, 2, 3});
        AllatroMobileSdkWithRx.CheckInRequestAttachment attachment =
                new AllatroMobileSdkWithRx.CheckInRequestAttachment("id.jpg", Uri.fromFile(document), "image/jpeg");

        sdk.startMobileCheckIn(withId, new AllatroMobileSdkWithRx.CheckInRequestAttachmentsMap(attachment, null),
                AllatroMobileSdkWithRx.PaymentTypeInformation.None.INSTANCE).blockingAwait();
        assertEquals(TaskState.SUCCESS, finalState(sdk.observeMobileCheckInState(withId)));
        assertEquals("checked_in", backend.reservation(withId).getAsJsonObject("attributes").get("state").getAsString());

        assertEquals(AllatroCreditCardRequirement.CC_IS_NOT_ON_FILE_AND_MANUAL_ENTRY_ALLOWED,
                sdk.getReservationById(withCard).blockingGet().getCreditCardRequirement());
        sdk.startMobileCheckIn(withCard, AllatroMobileSdkWithRx.CheckInRequestAttachmentsMap.EMPTY,
                new AllatroMobileSdkWithRx.PaymentTypeInformation.CreditCard("tok_1", "visa", null, "4242", 12, 2030)).blockingAwait();
        assertEquals(TaskState.SUCCESS, finalState(sdk.observeMobileCheckInState(withCard)));
        assertEquals(AllatroCreditCardRequirement.CC_IS_ON_FILE_AND_MANUAL_ENTRY_ALLOWED,
                sdk.getReservationById(withCard).blockingGet().getCreditCardRequirement());

        sdk.startMobileCheckOut(withId).blockingAwait();
        assertEquals(TaskState.SUCCESS, finalState(sdk.observeMobileCheckOutState(withId)));
        assertEquals("checked_out", backend.reservation(withId).getAsJsonObject("attributes").get("state").getAsString());

        // a check-out of a reservation not checked in ends in an error
        sdk.startMobileCheckOut(withCard).blockingAwait();
        sdk.startMobileCheckOut(withId).blockingAwait();
        assertEquals(TaskState.ERROR, finalState(sdk.observeMobileCheckOutState(withId)));

        // the finished check-in sent the SDK's log lines to the log service
        String line = "reservation_id=" + withCard + ", tag=CheckIn] Check-in/out operation is finished successfully";
        for (int i = 0; i < 100 && !uploaded(line); i++) Thread.sleep(50);
        assertTrue(String.valueOf(backend.logs), uploaded(line));
    }

    private boolean uploaded(String line) {
        return backend.logs.values().stream().anyMatch(log -> log.contains(line));
    }

    @Test
    public void twoCheckOutStartsBeforeTheFirstResponseSendOneRequest() {
        String id = reservation("C-22", "checked_in");
        backend.giveReservation(id, userId);
        // responses are handled on the io scheduler, held here until both starts have read NotStarted
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            TestObserver<Void> first = sdk.startMobileCheckOut(id).test();
            TestObserver<Void> second = sdk.startMobileCheckOut(id).test();
            io.triggerActions();
            first.assertComplete();
            second.assertComplete();
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        assertEquals(1, backend.requests.stream().filter(r -> r.matches("PUT /v1/reservations/.*/async_check_out")).count());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void idMatchBySelfieAndByLastName() throws Exception {
        String bySelfie = reservation("C-30", "reserved");
        String byName = reservation("C-31", "reserved");
        backend.giveReservation(bySelfie, userId);
        backend.giveReservation(byName, userId);
        backend.addDocumentFace(bySelfie, NorrilinCloud.jpeg(NorrilinCloud.card(300, 400)));
        backend.addDocumentFace(byName, NorrilinCloud.jpeg(NorrilinCloud.card(300, 400)));
        File selfie = File.createTempFile("selfie", ".jpg");
        Files.write(selfie.toPath(), NorrilinCloud.jpeg(NorrilinCloud.card(480, 640)));

        sdk.matchIdSelfie(bySelfie, selfie).blockingAwait();
        assertEquals(TaskState.SUCCESS, finalState(sdk.observeMatchIdStatus(bySelfie, MatchType.SELFIE)));
        assertTrue(sdk.getReservationById(bySelfie).blockingGet().getIdIsVerified());

        // a selfie of another face than the document's is refused
        Files.write(selfie.toPath(), NorrilinCloud.jpeg(NorrilinCloud.photo(300, 400, 0, 200, 300, 200)));
        sdk.matchIdSelfie(byName, selfie).blockingAwait();
        assertEquals(TaskState.ERROR, finalState(sdk.observeMatchIdStatus(byName, MatchType.SELFIE)));

        backend.addDocument("doc-1", "Byron");
        sdk.matchIdLastName(byName, "doc-1").blockingAwait();
        assertEquals(TaskState.ERROR, finalState(sdk.observeMatchIdStatus(byName, MatchType.LAST_NAME)));
        assertFalse(sdk.getReservationById(byName).blockingGet().getIdIsVerified());
    }

    @Test
    public void folioDownloadedAndEmailedAndExpeditedCheckInTicket() {
        String id = reservation("C-40", "checked_in");
        backend.giveReservation(id, userId);
        assertTrue(sdk.getFolio(id).isEmpty().blockingGet());

        backend.setFolio(id, JsonParser.parseString("{\"billItems\":[{\"amount\":{\"amount\":12.5,\"currencyCode\":\"EUR\"},"
                + "\"date\":\"2026-12-14\",\"description\":\"Breakfast\"}],\"currentBalance\":{\"amount\":12.5,\"currencyCode\":\"EUR\"}}").getAsJsonObject());
        Folio folio = sdk.getFolio(id).blockingGet();
        assertEquals("Breakfast", folio.getBillItems().get(0).getItemDescription());
        assertEquals(12.5f, folio.getCurrentBalance().getAmount(), 0.001f);

        TicketDetailsResponse email = sdk.emailFolio(id, "ada@guest.example").blockingGet();
        assertNotNull(email);
        TicketDetailsResponse expedited = sdk.requestExpeditedCheckIn(id, "late arrival", 1_797_000_000_000L).blockingGet();
        assertNotNull(expedited);
        assertEquals(2, backend.tickets.size());
        assertEquals("email_folio", backend.tickets.get(0).get("type").getAsString());
        assertEquals("ada@guest.example", backend.tickets.get(0).getAsJsonObject("body").get("email").getAsString());
        assertEquals("expedited_check_in", backend.tickets.get(1).get("type").getAsString());
        assertEquals(id.replace("-", ""), backend.tickets.get(1).get("reservation_id").getAsString());
    }

    @Test
    public void messagesListedMarkedReadAndDismissedAndPaymentRefreshToken() {
        String id = reservation("C-50", "checked_in");
        backend.giveReservation(id, userId);
        backend.addMessage(id, JsonParser.parseString("{\"id\":\"m1\",\"message\":\"Spa -20%\",\"created\":\"2026-12-14T09:00:00Z\","
                + "\"message_type\":\"offer\",\"notification_payload\":{\"img_source\":\"f101\",\"link\":\"https://hotel.example/spa\"}}").getAsJsonObject());
        backend.addMessage(id, JsonParser.parseString("{\"id\":\"m2\",\"thread_id\":\"t\",\"message\":\"Towels on the way\",\"created\":\"2026-12-14T10:00:00Z\","
                + "\"message_type\":\"service-request\",\"notification_payload\":{\"service_request_state\":\"acknowledged\"}}").getAsJsonObject());
        backend.addMessage(id, JsonParser.parseString("{\"id\":\"m3\",\"message\":\"Old offer\",\"created\":\"2020-01-01T10:00:00Z\","
                + "\"message_type\":\"offer\",\"notification_payload\":{\"end_time\":\"2020-01-02T10:00:00Z\"}}").getAsJsonObject());

        List<UserMessagesGroup> groups = sdk.getMessagesForReservation(id).blockingGet();
        assertEquals(2, groups.size());
        ServiceRequestMessage service = (ServiceRequestMessage) groups.get(0).getParent();
        assertEquals(ServiceTicketStatus.ACKNOWLEDGED, service.getServiceTicketStatus());
        OfferMessage offer = (OfferMessage) groups.get(1).getParent();
        assertEquals(0xf101, offer.getIconFontCode());
        assertFalse(offer.isRead());

        sdk.markMessageRead(id, "m1", true).blockingAwait();
        sdk.markMessageDismissed(id, "m1", true).blockingAwait();
        List<UserMessagesGroup> after = sdk.getMessagesForReservation(id).blockingGet();
        assertEquals(1, after.size());
        assertTrue(backend.messages(id).get(0).get("read_flag").getAsBoolean());

        AllatroMobileSdkWithRx.PaymentRefreshToken token = sdk.getPaymentRefreshToken(hotel).blockingGet();
        assertEquals("pk_" + hotel.replace("-", ""), token.getPublicKey());
    }

    @Test
    public void refusedTokenIsRefreshedOnceAndTheCallRepeated() throws Exception {
        String id = reservation("C-60", "checked_in");
        backend.giveReservation(id, userId);
        for (int i = 0; i < 2; i++) {
            String token = credentials.getApiToken();
            HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "/oauth/revoke?token=" + token).openConnection();
            c.setRequestMethod("POST");
            assertEquals(200, c.getResponseCode());
            if (i == 0) assertEquals(userId, sdk.getUserInfo().blockingGet().getUserId());
            else assertTrue(sdk.getMessagesForReservation(id).blockingGet().isEmpty());
            assertNotEquals(token, credentials.getApiToken());
        }
    }

    @Test
    public void listenerFacadeDeliversOnTheMainThread() throws Exception {
        AllatroMobileSdkWithListenersImpl listeners = new AllatroMobileSdkWithListenersImpl(sdk, io.reactivex.schedulers.Schedulers.io());
        AtomicReference<Object> result = new AtomicReference<>();
        listeners.getUserInfo(result::set, result::set);
        for (int i = 0; i < 200 && result.get() == null; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(userId, ((AllatroUser) result.get()).getUserId());
    }
}
