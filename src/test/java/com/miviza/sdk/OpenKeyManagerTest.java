/*
 * Runs OpenKeyManager's guest flow against an OpenKeyServer and a BleLock that answers writes:
 * authenticate, initialize, getKey, then startScanning for a room. Every step reports through
 * OpenKeyCallBack into its own Recorder. The next step is called only after await sees the
 * callback, because each step uses the state the one before left in the singleton manager. setUp
 * writes the server's base URL into the manager's preferences before init, so its requests go to
 * that server.
 */
package com.miviza.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.miviza.okdrksdk.blessed.BluetoothPeripheral;
import com.miviza.okdrksdk.utility.Constants;
import com.miviza.sdk.api.response.session.SessionResponse;
import com.miviza.sdk.interfaces.OpenKeyCallBack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.locks.BleLock;
import standin.locks.OpenKeyServer;

@RunWith(RobolectricTestRunner.class)
public class OpenKeyManagerTest {

    private static final String APP_UUID = "9e7a1f63-49b0-4b3a-ac5c-7c9e1a8c4dcb";
    private static final String MAC = "F0:0D:00:00:03:05";
    private static final byte[] PAYLOAD = {0x05, 0x03, 0x2a, 0x7f, 0x10};

    private final Application app = RuntimeEnvironment.getApplication();
    private OpenKeyServer server;

    @Before
    public void setUp() throws Exception {
        // Registers guest code AUTH-305 for room "305", whose module is at MAC and whose key is
        // PAYLOAD.
        server = new OpenKeyServer().addPartner(APP_UUID).addGuest("AUTH-305", 77, "305", MAC, PAYLOAD);
        // The URL is stored before init and under the manager's own preferences name and key, so
        // init picks up this test's server.
        app.getSharedPreferences(OpenKeyManager.PREFS, 0).edit().putString(Constants.BASE_URL, server.baseUrl()).apply();
        // getInstance hands every test the same manager, so init runs again in each setUp against
        // the new server.
        OpenKeyManager.getInstance().init(app, APP_UUID);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void authenticatesInitializesGetsTheKeyAndOpens() {
        // The module opens (0) for the payload of its room's key; battery 90 %.
        BleLock lock = new BleLock(MAC, BluetoothPeripheral.SERVICE_UUID, BluetoothPeripheral.COMMAND_UUID,
                BluetoothPeripheral.ANSWER_UUID, written -> new byte[]{(byte) (Arrays.equals(written, PAYLOAD) ? 0 : 1), 90});
        // powerOn makes the lock visible to the scan that follows.
        lock.powerOn();
        OpenKeyManager manager = OpenKeyManager.getInstance();

        Recorder session = new Recorder();
        manager.authenticate("AUTH-305", session, false);
        await(() -> session.session != null || session.failure != null);
        // A successful session also leaves the code registered on the server.
        assertEquals(Boolean.TRUE, session.session.getSuccess());
        assertTrue(server.isRegistered("AUTH-305"));

        Recorder init = new Recorder();
        manager.initialize(init);
        await(() -> init.initialized || init.failure != null);
        // The room list arrives through getOKCandOkModuleMobileKeysResponse and holds only this
        // guest's room.
        assertEquals(Collections.singletonList("305"), init.rooms);

        Recorder key = new Recorder();
        manager.getKey(key);
        await(() -> key.keyAvailable != null);
        assertTrue(key.keyAvailable);

        Recorder scan = new Recorder();
        // Scanning for room 305 finds the lock and writes to it. stopScan(true) follows the lock's
        // 0 answer, and the first write was exactly PAYLOAD.
        manager.startScanning(scan, "305");
        await(() -> scan.opened != null);
        assertTrue(scan.opened);
        assertArrayEquals(PAYLOAD, lock.written().get(0));
    }

    @Test
    public void moduleAddressInLowercaseStillOpens() {
        // The server stores the module address in lower case while the lock advertises upper case.
        // The door still opens, so the address match ignores letter case.
        server.addGuest("AUTH-306", 78, "306", "f0:0d:00:00:03:06", PAYLOAD);
        new BleLock("F0:0D:00:00:03:06", BluetoothPeripheral.SERVICE_UUID, BluetoothPeripheral.COMMAND_UUID,
                BluetoothPeripheral.ANSWER_UUID, written -> new byte[]{(byte) (Arrays.equals(written, PAYLOAD) ? 0 : 1), 90}).powerOn();
        OpenKeyManager manager = OpenKeyManager.getInstance();

        Recorder session = new Recorder();
        manager.authenticate("AUTH-306", session, false);
        await(() -> session.session != null || session.failure != null);
        Recorder init = new Recorder();
        manager.initialize(init);
        await(() -> init.initialized || init.failure != null);

        Recorder scan = new Recorder();
        manager.startScanning(scan, "306");
        await(() -> scan.opened != null);
        assertTrue(scan.opened);
    }

    @Test
    public void unknownAuthCodeFailsTheSessionAndNothingOpens() {
        OpenKeyManager manager = OpenKeyManager.getInstance();
        Recorder session = new Recorder();
        // An unknown code gets a 401 from the server, which reaches sessionFailure as its code; no
        // session is delivered and nothing is registered.
        manager.authenticate("AUTH-999", session, false);
        await(() -> session.session != null || session.failure != null);
        assertNull(session.session);
        assertEquals("401", session.failureCode);
        assertFalse(server.isRegistered("AUTH-999"));

        Recorder init = new Recorder();
        manager.initialize(init);
        await(() -> init.initialized || init.failure != null);
        // Without a session, initialize fails with "Not authenticated" and the scan ends with
        // stopScan(false).
        assertEquals("Not authenticated", init.failure);

        Recorder scan = new Recorder();
        manager.startScanning(scan, "305");
        await(() -> scan.opened != null);
        assertFalse(scan.opened);
    }

    /**
     * Posted main-looper work runs on each pass, with a 10 ms sleep between passes and a 10 s
     * wall-clock limit. Unlike a final-idle wait, it returns as soon as the condition holds.
     */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no callback");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Each field stays null or false until its callback runs; the Boolean wrappers let await tell
     * "not yet" (null) from false. sessionFailure and initializationFailure both write failure, so
     * every step takes a new Recorder.
     */
    private static final class Recorder implements OpenKeyCallBack {
        SessionResponse session;
        String failure;
        String failureCode;
        boolean initialized;
        ArrayList<String> rooms;
        Boolean keyAvailable;
        Boolean opened;

        @Override
        public void sessionResponse(SessionResponse sessionResponse) {
            session = sessionResponse;
        }

        @Override
        public void sessionFailure(String description, String code) {
            failure = description;
            failureCode = code;
        }

        @Override
        public void initializationSuccess() {
            initialized = true;
        }

        @Override
        public void initializationFailure(String errorMessage) {
            failure = errorMessage;
        }

        @Override
        public void isKeyAvailable(boolean isAvailable, String mobileKey) {
            keyAvailable = isAvailable;
        }

        @Override
        public void getOKCandOkModuleMobileKeysResponse(ArrayList<String> listOfMobileKey, Boolean isSuccess) {
            rooms = listOfMobileKey;
        }

        @Override
        public void stopScan(boolean isSuccess, String errorMessage) {
            opened = isSuccess;
        }
    }
}
