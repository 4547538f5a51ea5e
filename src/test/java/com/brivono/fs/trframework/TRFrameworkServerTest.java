package com.brivono.fs.trframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.brivono.SyncServer;

/**
 * The framework's own jobs against the sync server stand-in: init and reset, authorization,
 * credential sync and its removal.
 */
@RunWith(RobolectricTestRunner.class)
public class TRFrameworkServerTest {
    static final String CODE = "MFRGGZDFMZTWQ2LK";
    static final String PIN = "4711";

    private Context context;
    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new SyncServer();
        server.issueAuthorizationCode(CODE, PIN, 90001L);
    }

    @After
    public void tearDown() {
        TRFramework.resetSharedFramework(context);
        server.close();
    }

    /**
     * Runs the main looper until done. Its clock runs ahead, 100 ms a step, only while no thread is
     * in the framework's or the server stand-in's code (an exchange in flight); else it follows real
     * time, so that none of the framework's timers fires before an answer that real time brings.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        final long end = System.nanoTime() / 1000000 + 20000;
        long last = System.nanoTime() / 1000000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", last < end);
            Thread.sleep(5);
            final long now = System.nanoTime() / 1000000;
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(exchanging() ? now - last : 100));
            last = now;
        }
    }

    private static boolean exchanging() {
        return Thread.getAllStackTraces().entrySet().stream()
                .filter(thread -> thread.getKey() != Thread.currentThread())
                .flatMap(thread -> Arrays.stream(thread.getValue()))
                .map(StackTraceElement::getClassName)
                .anyMatch(name -> name.startsWith("com.brivono.fs.trframework.") || name.startsWith("standin.brivono."));
    }

    static TRFramework init(Context context) {
        final TRFramework.InitOptions options = new TRFramework.InitOptions();
        options.setAutosyncEnabled(false);
        assertNull(TRFramework.initFramework(context, "user:secret", options));
        return TRFramework.sharedInstance();
    }

    static TRError authorize(TRFramework framework, String url, String code, String pin) throws InterruptedException {
        final AtomicReference<TRError> result = new AtomicReference<>();
        final boolean[] called = {false};
        framework.setAuthorizationCode(code, url, pin, error -> {
            result.set(error);
            called[0] = true;
        });
        await(() -> called[0]);
        return result.get();
    }

    /** A type 52 credential of the serial number, valid from 2000 until about 2030. */
    static JSONObject credential(int number, long serialNumber, String deviceName) throws Exception {
        final byte[] data = new byte[16];
        data[1] = (byte) number;
        data[2] = 52;
        data[4] = (byte) (serialNumber >> 24);
        data[5] = (byte) (serialNumber >> 16);
        data[6] = (byte) (serialNumber >> 8);
        data[7] = (byte) serialNumber;
        final int end = 30 * 365 * 96;
        data[11] = (byte) (end >> 16);
        data[12] = (byte) (end >> 8);
        data[13] = (byte) end;
        return new JSONObject()
                .put("Data", Base64.encodeToString(data, Base64.NO_WRAP))
                .put("DeviceName", deviceName)
                .put("DeviceOwnerName", "Hotel Nord");
    }

    @Test
    public void initThenResetReopensTheDatabase() {
        final TRFramework framework = init(context);
        assertNotNull(framework);
        // A second init is refused while one is live.
        assertEquals(TRFrameworkError.TRFrameworkErrorInvalidApiCall,
                TRFramework.initFramework(context, "user:secret").getErrorCode());

        framework.setClientMetaDataValue("room", "101");
        assertNull(TRFramework.resetSharedFramework(context));
        assertNull(TRFramework.sharedInstance());
        assertNull(TRDatabase.getInstance());

        // The settings written before the reset are read back from the reopened database.
        assertEquals("101", init(context).getClientMetaDataValue("room"));
    }

    @Test
    public void authorizationCodeAuthorizesThePhone() throws Exception {
        final TRFramework framework = init(context);
        assertNull(authorize(framework, server.url(), CODE, PIN));

        assertTrue(TRDatabase.getInstance().hasKpinToken());
        assertEquals("90001", framework.getLocalDeviceSerialNumber());
        // Once authorized, a second code is refused before the server is asked.
        assertEquals(TRFrameworkError.TRFrameworkErrorAlreadyAuthorized,
                authorize(framework, server.url(), CODE, PIN).getErrorCode());
    }

    @Test
    public void wrongPinIsRefusedByTheServer() throws Exception {
        final TRFramework framework = init(context);
        final TRError error = authorize(framework, server.url(), CODE, "0000");

        assertEquals(TRFrameworkError.TRFrameworkErrorAuthorizationInvalidated, error.getErrorCode());
        assertFalse(TRDatabase.getInstance().hasKpinToken());
    }

    @Test
    public void syncStoresCredentialsAndOwnersAndRemoveClearsThem() throws Exception {
        server.addCredential(CODE, credential(1, 5001L, "Room 101"));
        server.addCredential(CODE, credential(2, 5002L, "Room 102"));
        server.addOwner(CODE, new JSONObject().put("ID", 7).put("Name", "Hotel Nord").put("SystemCode", "1A2B"));
        final TRFramework framework = init(context);
        assertNull(authorize(framework, server.url(), CODE, PIN));

        final AtomicReference<TRError> syncError = new AtomicReference<>();
        final boolean[] synced = {false};
        final TRSyncRequest request = TRSyncRequest.requestWithSyncType(TRSyncType.TRSyncTypeCredentials);
        request.setSyncCompletedCallback(error -> {
            syncError.set(error);
            synced[0] = true;
        });
        framework.requestSyncWithServer(request);
        await(() -> synced[0]);
        assertNull(syncError.get());

        final AtomicReference<ArrayList<TROwner>> owners = new AtomicReference<>();
        framework.listOwners((list, error) -> owners.set(list));
        await(() -> owners.get() != null);
        assertEquals(1, owners.get().size());
        assertEquals("Hotel Nord", owners.get().get(0).getName());
        assertEquals("00001A2B", owners.get().get(0).getSystemCode());

        assertEquals(2L, (long) countAuthorizedDevices(framework));

        final boolean[] removed = {false};
        framework.removeCredentials(error -> removed[0] = true);
        await(() -> removed[0]);
        assertEquals(0L, (long) countAuthorizedDevices(framework));
    }

    @Test
    public void installerCallsAreRefusedWithoutAnInstallerKey() throws Exception {
        final TRFramework framework = init(context);
        assertNull(authorize(framework, server.url(), CODE, PIN));

        final AtomicReference<TRError> refused = new AtomicReference<>();
        framework.readBrokerConfig(new TRDevice(), "1234", (config, error) -> refused.set(error));
        await(() -> refused.get() != null);
        assertEquals(TRFrameworkError.TRFrameworkErrorInvalidApiCall, refused.get().getErrorCode());
        assertFalse(framework.isInstallerModeEnabled());
    }

    @Test
    public void type52CookieShiftsItsAccessTimesByItsSubtype() {
        // Subtype 4 at byte 9, flags 0x08 (a start) at 10, start offset 96 at 11 and end offset 192 at 14.
        final byte[] data = new byte[17];
        data[2] = 52;
        data[9] = 4;
        data[10] = 0x08;
        data[13] = 96;
        data[16] = (byte) 192;
        final AuthCookie cookie = new AuthCookie();
        cookie.fillFromBytes(data);

        final long base = DateUtil.utcTimeMillis(2000, 1, 1, 0, 0, 0);
        assertEquals(base + 96 * 900000L - 4 * 900000L, (long) cookie.getAccessStart());
        assertEquals(base + 192 * 900000L - 4 * 900000L, (long) cookie.getAccessEnd());
    }

    private static Long countAuthorizedDevices(TRFramework framework) throws InterruptedException {
        final AtomicReference<Long> count = new AtomicReference<>();
        framework.countAuthorizedDevices((value, error) -> count.set(value));
        await(() -> count.get() != null);
        return count.get();
    }
}
