package com.tornelia.icedroidplus.core.mobilekey.scanning;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.allatro.TestLogger;
import com.allatro.auth.AllatroAuthConfiguration;
import com.allatro.auth.AllatroBaseCredentialsProvider;
import com.allatro.auth.CredentialsProviderFactory;
import com.allatro.mobilesdk.digitalkey.CustomEnvironment;
import com.allatro.mobilesdk.digitalkey.KeyCreatorFactory;
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx;
import com.allatro.mobilesdk.digitalkey.salto.SaltoKeyCreatorFactory;
import com.oblevex.justinmobile.sdk.BleUuids;
import com.tornelia.icedroidplus.core.mobilekey.scanning.content.DigitalKeyFragmentModel;
import com.tornelia.icedroidplus.core.mobilekey.scanning.content.DigitalKeyFragmentViewModelImpl;
import com.tornelia.icedroidplus.core.mobilekey.scanning.content.ScanningTimeoutDialog;
import com.tornelia.icedroidplus.core.mobilekey.scanning.content.StopScanning;
import com.tornelia.icedroidplus.core.mobilekey.scanning.content.UnlockErrorModel;
import com.tornelia.icedroidplus.core.mobilekey.scanning.content.UnlockSuccessModel;

import io.reactivex.Single;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.allatro.AllatroBackend;
import standin.locks.BleLock;

/** Opening a door with the mobile key: the unlock view model against the SDK and a salto lock stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DigitalKeyUnlockTest {
    private static final String REDIRECT = "https://guest-app.example/auth";
    private static final String ROOM_KEY = "0A1B2C3D4E5F60718293A4B5C6D7E8F9";
    private final Application app = RuntimeEnvironment.getApplication();
    private final boolean[] refuse = {false};
    private AllatroBackend backend;
    private AllatroMobileSdkWithRx sdk;
    private String reservationId;
    private final List<DigitalKeyFragmentModel> shown = new CopyOnWriteArrayList<>();
    private DigitalKeyFragmentViewModelImpl model;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        backend = new AllatroBackend();
        backend.registerClient("app", "secret", REDIRECT);
        String user = backend.addUser("Ada", "Lovelace", "ada@guest.example");
        String hotel = backend.addAffiliate("Harbour Hotel", "Porto", "PT", null);
        String room = backend.addLocation(hotel, "Room 305", "salto_lock");
        backend.setKeyMaterial(room, ROOM_KEY);
        reservationId = backend.addReservation(hotel, room, "C-305", "Ada", "Lovelace", "+351900000001",
                "2026-12-14T15:00:00Z", "2026-12-16T11:00:00Z", "checked_in");
        backend.giveReservation(reservationId, user);
        CustomEnvironment environment = new CustomEnvironment(backend.url(), backend.url());
        AllatroBaseCredentialsProvider credentials = CredentialsProviderFactory.createProvider(app, () -> Unit.INSTANCE,
                new AllatroAuthConfiguration("app", "secret", REDIRECT, environment), false, new TestLogger());
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "/oauth/authorize?client_id=app&response_type=code&redirect_uri="
                + Uri.encode(REDIRECT) + "&user=" + user).openConnection();
        c.setInstanceFollowRedirects(false);
        credentials.performAuth(Uri.parse(c.getHeaderField("Location")).getQueryParameter("code")).blockingAwait();
        sdk = AllatroMobileSdkWithRx.Companion.build(app, environment, credentials, "com.guest.app",
                Arrays.<KeyCreatorFactory>asList(new SaltoKeyCreatorFactory()), false, new TestLogger(), "fcm-1", true).blockingGet();
    }

    @After
    public void tearDown() {
        // the screen pauses its scan when it leaves; a scan left running would go on into later tests
        model.pause();
        backend.close();
    }

    private void lockInRange() {
        // the lock grants (2) the key it was programmed with and rejects (3) any other
        new BleLock("C0:FF:EE:00:00:01", UUID.fromString(BleUuids.SERVICE_UUID), UUID.fromString(BleUuids.RX_CHARACTERISTIC_UUID),
                UUID.fromString(BleUuids.TX_CHARACTERISTIC_UUID),
                written -> new byte[]{(byte) (!refuse[0] && Arrays.equals(written, hex(ROOM_KEY)) ? 2 : 3)}).powerOn();
    }

    private DigitalKeyFragmentViewModelImpl scan() {
        model = new DigitalKeyFragmentViewModelImpl(reservationId, false, "305",
                Single.just(sdk), new TestLogger());
        model.getCurrentView().observeForever(shown::add);
        model.resume();
        return model;
    }

    /** Runs the main looper (where the SDK and the view model call back) until the screen shows the state. */
    private void await(Class<?> state, Duration looperStep) {
        long end = System.currentTimeMillis() + 30_000;
        while (shown.stream().noneMatch(state::isInstance) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(looperStep);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(state.getSimpleName() + " not shown: " + shown.subList(0, Math.min(5, shown.size())), shown.stream().anyMatch(state::isInstance));
    }

    @Test
    public void scanningOpensTheLockShowsSuccessThenCloses() {
        lockInRange();
        scan();
        await(UnlockSuccessModel.class, Duration.ZERO);
        await(StopScanning.class, Duration.ZERO);
    }

    @Test
    public void aRefusingLockShowsTheError() {
        refuse[0] = true;
        lockInRange();
        scan();
        await(UnlockErrorModel.class, Duration.ZERO);
        assertTrue(shown.stream().noneMatch(UnlockSuccessModel.class::isInstance));
    }

    @Test
    public void noLockWithinTheTimeShowsTheTimeoutAndARetryScansAgain() {
        scan();
        await(ScanningTimeoutDialog.class, Duration.ofSeconds(1));
        shown.clear();
        lockInRange();
        model.onScanningRetryResult(true);
        await(UnlockSuccessModel.class, Duration.ofMillis(100));
    }

    private static byte[] hex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return out;
    }
}
