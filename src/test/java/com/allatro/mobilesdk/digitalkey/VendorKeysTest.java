package com.allatro.mobilesdk.digitalkey;

import static com.brivono.fs.trframework.TRFrameworkBrokerTest.CONFIG_KEY;
import static com.brivono.fs.trframework.TRFrameworkBrokerTest.SERIAL;
import static com.brivono.fs.trframework.TRFrameworkBrokerTest.SYSTEM_CODE;
import static com.brivono.fs.trframework.TRFrameworkBrokerTest.cookie;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.allatro.TestLogger;
import com.allatro.auth.AllatroAuthConfiguration;
import com.allatro.auth.AllatroBaseCredentialsProvider;
import com.allatro.auth.CredentialsProviderFactory;
import com.allatro.mobilesdk.digitalkey.dormakaba.DormakabaKeyCreatorFactory;
import com.allatro.mobilesdk.digitalkey.dormakaba.internal.DormakabaSdkError;
import com.allatro.mobilesdk.digitalkey.miwa.MiwaKeyCreatorFactory;
import com.allatro.mobilesdk.digitalkey.onity.OnityKeyCreatorFactory;
import com.allatro.mobilesdk.digitalkey.onity.internal.DKFramework;
import com.allatro.mobilesdk.digitalkey.onity.internal.OnityException;
import com.allatro.mobilesdk.digitalkey.onity.internal.StagingOnityEnvironment;
import com.brivono.fs.trframework.TRFramework;
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx;
import com.allatro.mobilesdk.digitalkey.rx.DigitalKeyWithRx;
import com.zallania.alv2core.ble.Alv2Service;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;
import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneOffset;

import standin.allatro.AllatroBackend;
import standin.brivono.BrokerDevice;
import standin.brivono.SyncServer;
import standin.locks.BleLock;
import standin.telmerex.GattLink;
import standin.telmerex.LockReader;
import standin.telmerex.ShadowAidRouting;
import standin.telmerex.ShadowRadioGattServer;
import standin.telmerex.TelmerexBackendServer;

/** Digital keys of the dormakaba, miwa and onity locks, made and used through the SDK as the app builds it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VendorKeysTest {
    private static final String REDIRECT = "https://guest-app.example/auth";
    private static final long WALLET = 77;
    private static final byte[] READ_KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

    private AllatroBackend backend;
    private Application app;
    private String userId;
    private String hotel;
    private AllatroBaseCredentialsProvider credentials;
    private CustomEnvironment environment;
    private final Bundle metaData = new Bundle();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetTrFramework();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().enable();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        backend = new AllatroBackend();
        backend.registerClient("app", "secret", REDIRECT);
        userId = backend.addUser("Ada", "Lovelace", "ada@guest.example");
        hotel = backend.addAffiliate("Harbour Hotel", "Porto", "PT", null);
        environment = new CustomEnvironment(backend.url(), backend.url());
        credentials = CredentialsProviderFactory.createProvider(app, () -> Unit.INSTANCE,
                new AllatroAuthConfiguration("app", "secret", REDIRECT, environment), false, new TestLogger());
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "/oauth/authorize?client_id=app&response_type=code&redirect_uri="
                + Uri.encode(REDIRECT) + "&user=" + userId).openConnection();
        c.setInstanceFollowRedirects(false);
        credentials.performAuth(Uri.parse(c.getHeaderField("Location")).getQueryParameter("code")).blockingAwait();
    }

    @After
    public void tearDown() throws InterruptedException {
        resetTrFramework();
        backend.close();
    }

    /**
     * The TR framework is one per process and refuses a reset while a sync is in flight (its end
     * comes back on the main looper): one left standing would carry a test's context into the next.
     */
    private void resetTrFramework() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        TRFramework.resetSharedFramework(app);
        while (TRFramework.sharedInstance() != null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            TRFramework.resetSharedFramework(app);
        }
        assertNull(TRFramework.sharedInstance());
    }

    private AllatroMobileSdkWithRx build() {
        return AllatroMobileSdkWithRx.Companion.build(app, environment, credentials, "com.guest.app",
                Arrays.<KeyCreatorFactory>asList(new DormakabaKeyCreatorFactory(), new MiwaKeyCreatorFactory(),
                        new OnityKeyCreatorFactory()),
                false, new TestLogger(), "fcm-1", true).blockingGet();
    }

    private String checkedIn(String room) {
        String reservation = backend.addReservation(hotel, room, "C-" + room.substring(0, 6), "Ada", "Lovelace", "+351900000001",
                "2026-12-14T15:00:00Z", "2026-12-16T11:00:00Z", "checked_in");
        backend.giveReservation(reservation, userId);
        return reservation;
    }

    /** Runs the main looper (where vendor SDK answers and broadcasts arrive) until done. */
    private void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private <T> T first(TestObserver<T> observer) throws InterruptedException {
        await(() -> observer.valueCount() > 0 || !observer.errors().isEmpty());
        observer.assertNoErrors();
        return observer.values().get(0);
    }

    // ---- dormakaba: register with the backend's token, synchronise the key file, a reader opens the door

    private TelmerexBackendServer telmerexWallet() throws Exception {
        TelmerexBackendServer telmerex = new TelmerexBackendServer("wallet-user", "wallet-secret");
        metaData.putInt(DormakabaKeyCreatorFactory.META_WALLET_ID, (int) WALLET);
        metaData.putString(DormakabaKeyCreatorFactory.META_WALLET_USER_NAME, "wallet-user");
        metaData.putString(DormakabaKeyCreatorFactory.META_WALLET_PASSWORD, "wallet-secret");
        metaData.putString(DormakabaKeyCreatorFactory.META_SERVER_URL, telmerex.url());
        return telmerex;
    }

    @Test
    @Config(shadows = {ShadowAidRouting.class, ShadowRadioGattServer.class})
    public void dormakabaKeyIsRegisteredSynchronisedAndOpensTheDoor() throws Exception {
        TelmerexBackendServer telmerex = telmerexWallet();
        backend.dormakabaTokenIssuer = installId -> telmerex.issueToken(WALLET + "-" + installId);
        try {
            AllatroMobileSdkWithRx sdk = build();
            String reservation = checkedIn(backend.addLocation(hotel, "Room 101", "dormakaba_lock"));
            // The wallet's backend deploys the room's key file once the key has been asked for.
            byte[] fileId = "room-0000101".getBytes(StandardCharsets.US_ASCII);
            Thread deploy = new Thread(() -> {
                try {
                    String install = sdk.getAppInstall().blockingGet();
                    while (!backend.requests.contains("POST /v1/reservations/" + reservation + "/keys")) Thread.sleep(5);
                    TelmerexBackendServer.KeyFile file = new TelmerexBackendServer.KeyFile();
                    file.projectId = 4711;
                    file.fileId = fileId;
                    file.definitionName = "guest-key";
                    file.data = new byte[32];
                    Arrays.fill(file.data, (byte) 7);
                    file.readKey = READ_KEY;
                    file.customParams.put("ReservationNumber", reservation);
                    file.customParams.put("TimeStampUTC", LocalDateTime.now(ZoneOffset.UTC).toString());
                    telmerex.assign(telmerex.byPublicId(WALLET + "-" + install), file);
                } catch (InterruptedException ignored) {
                }
            });
            deploy.start();

            DigitalKeyWithRx key = first(sdk.getDigitalKey(reservation).subscribeOn(Schedulers.io()).test());
            assertNotNull(telmerex.byPublicId(WALLET + "-" + sdk.getAppInstall().blockingGet()).deviceId);

            TestObserver<UnlockResult> opening = key.startScanning().subscribeOn(Schedulers.io()).test();
            // The reader polls until the phone offers the key file.
            byte[][] read = new byte[1][];
            await(() -> {
                GattLink link = GattLink.connect(app, WALLET);
                if (link == null) return opening.isTerminated();
                try {
                    read[0] = new LockReader(READ_KEY).readFile(link, 4711, fileId, 0, 32);
                    return true;
                } catch (LockReader.Refused notYetOffered) {
                    return opening.isTerminated();
                } catch (Exception e) {
                    throw new AssertionError(e);
                } finally {
                    link.leave();
                }
            });
            assertEquals(UnlockResult.UNLOCK_SUCCESS, first(opening));
            assertEquals(7, read[0][31]);
            opening.dispose();
        } finally {
            telmerex.stop();
        }
    }

    @Test
    public void dormakabaRegistrationWithATokenTheWalletDidNotIssueIsRefused() throws Exception {
        TelmerexBackendServer telmerex = telmerexWallet();
        try {
            AllatroMobileSdkWithRx sdk = build();
            String reservation = checkedIn(backend.addLocation(hotel, "Room 102", "dormakaba_lock"));
            TestObserver<DigitalKeyWithRx> created = sdk.getDigitalKey(reservation).subscribeOn(Schedulers.io()).test();
            await(() -> !created.errors().isEmpty() || created.valueCount() > 0);
            created.assertError(DormakabaSdkError.class);
            assertEquals(null, telmerex.byPublicId(WALLET + "-" + sdk.getAppInstall().blockingGet()).deviceId);
        } finally {
            telmerex.stop();
        }
    }

    // ---- miwa: the key material goes to the ALV2 key store and is sent to the lock

    private UnlockResult openMiwa(String lockRoom, String keyRoom) throws Exception {
        metaData.putString(MiwaKeyCreatorFactory.META_SERIAL_KEY, "00112233445566778899AABBCCDDEEFF");
        // The lock opens for a key of its own room (the backend's key material names the room).
        new BleLock("E8:00:00:03:05:01", Alv2Service.SERVICE_UUID, Alv2Service.WRITE_UUID, Alv2Service.NOTIFY_UUID,
                written -> {
                    String basic = new String(Arrays.copyOfRange(written, 10, 10 + written[9]), StandardCharsets.UTF_8);
                    return new byte[]{0x01, (byte) (basic.contains(":" + lockRoom + ":") ? 0 : 1)};
                }).powerOn();
        AllatroMobileSdkWithRx sdk = build();
        DigitalKeyWithRx key = first(sdk.getDigitalKey(checkedIn(keyRoom)).subscribeOn(Schedulers.io()).test());

        TestObserver<UnlockResult> opening = key.startScanning().subscribeOn(Schedulers.io()).test();
        await(() -> {
            // Plays the system's part: the started ALV2 service gets its command.
            Intent command = shadowOf(app).getNextStartedService();
            if (command != null) Robolectric.buildService(Alv2Service.class, command).create().startCommand(0, 1);
            return opening.valueCount() > 0 || !opening.errors().isEmpty();
        });
        opening.dispose();
        return first(opening);
    }

    @Test
    public void miwaKeyIsCreatedAndOpensItsRoom() throws Exception {
        String room = backend.addLocation(hotel, "Room 305", "miwa_lock");
        assertEquals(UnlockResult.UNLOCK_SUCCESS, openMiwa(room, room));
    }

    // ---- onity: the key's auth code authorises the phone, its credentials are synchronised, the broker opens

    private static final String AUTH_CODE = "M52WK43UFVZG633NFUYDIMJSEE";

    /** Key creation for a room whose key material is the given auth code, against the sync server. */
    private TestObserver<DigitalKeyWithRx> onityKey(SyncServer sync, String authCode) {
        metaData.putString(DKFramework.META_SYNC_HOST, sync.url());
        String room = backend.addLocation(hotel, "Room 4", "onity_lock");
        backend.setKeyMaterial(room, "{\"auth_code\":\"" + authCode + "\",\"location_list\":[\"" + room + "\"]}");
        return build().getDigitalKey(checkedIn(room)).subscribeOn(Schedulers.io()).test();
    }

    @Test
    public void onityKeyAuthorisesSynchronisesAndOpensTheBroker() throws Exception {
        try (SyncServer sync = new SyncServer()) {
            SyncServer.Phone phone = sync.issueAuthorizationCode(AUTH_CODE, StagingOnityEnvironment.INSTANCE.getPinCode(), 90001L);
            sync.addCredential(AUTH_CODE, cookie(1, 0, 90001L, 16, false));
            sync.addCredential(AUTH_CODE, cookie(2, 1, 0, 32, false));
            sync.addCredential(AUTH_CODE, cookie(3, 49, SYSTEM_CODE, 40, false));
            sync.addCredential(AUTH_CODE, cookie(4, 52, SERIAL, 16, false));
            BrokerDevice broker = new BrokerDevice("C0:FF:EE:00:50:44", SERIAL, SYSTEM_CODE, CONFIG_KEY, -58);

            DigitalKeyWithRx key = first(onityKey(sync, AUTH_CODE));
            assertTrue(phone.isAuthorized());

            TestObserver<UnlockResult> opening = key.startScanning().subscribeOn(Schedulers.io()).test();
            // Discovery reports its devices on the main looper's clock, and the framework waits its
            // BLE retry delay (10 s) on it before it connects to the broker: the wait is counted in
            // that clock's time (a minute at most), however slowly a loaded machine runs it.
            for (int step = 0; step < 120 && opening.valueCount() == 0 && !opening.isTerminated(); step++) {
                broker.advertise();
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
                Thread.sleep(10);
            }
            assertEquals(UnlockResult.UNLOCK_SUCCESS, first(opening));
            opening.dispose();
            assertEquals(1, broker.getOpens());
        }
    }

    @Test
    public void onityAuthCodeTheSyncServerDidNotIssueIsRefused() throws Exception {
        try (SyncServer sync = new SyncServer()) {
            TestObserver<DigitalKeyWithRx> created = onityKey(sync, AUTH_CODE);
            await(() -> created.isTerminated());
            created.assertError(OnityException.OnityFrameworkException.class);
        }
    }
}
