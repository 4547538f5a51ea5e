package com.telmerex.mobile.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import com.telmerex.mobile.sdk.api.TelmerexMobileSdkManager;
import com.telmerex.mobile.sdk.api.exception.TelmerexMobileSdkException;
import com.telmerex.mobile.sdk.api.listener.TelmerexMobileSdkEventListener;
import com.telmerex.mobile.sdk.api.listener.TelmerexMobileSdkRegistrationEventListener;
import com.telmerex.mobile.sdk.api.listener.TelmerexMobileSdkSynchronizeEventListener;
import com.telmerex.mobile.sdk.api.types.LcConfirmationMethod;
import com.telmerex.mobile.sdk.api.types.RfInterface;
import com.telmerex.mobile.sdk.api.types.RfInterfaceState;
import com.telmerex.mobile.sdk.api.types.TelmerexMobileSdkFileAddressingMode;
import com.telmerex.mobile.sdk.api.types.TelmerexMobileSdkStatus;
import com.telmerex.mobile.sdk.api.types.TelmerexNeonFile;
import com.telmerex.mobile.sdk.api.types.TelmerexNeonFileState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.telmerex.TelmerexBackendServer;

/** The SDK manager against the backend stand-in: start, registration, synchronization, radios. */
@RunWith(RobolectricTestRunner.class)
public class TelmerexMobileSdkManagerTest {
    static final long WALLET = 77;

    Application app;
    TelmerexBackendServer server;
    TelmerexMobileSdkManager sdk;
    final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();

    final TelmerexMobileSdkRegistrationEventListener registration = new TelmerexMobileSdkRegistrationEventListener() {
        public void backendRegistrationStartDoneEvent(TelmerexMobileSdkStatus s) {
            events.add("start " + s.isSuccess());
        }

        public void backendRegistrationFinishedDoneEvent(TelmerexMobileSdkStatus s) {
            events.add("finished " + s.isSuccess());
        }

        public void backendUnregisterDoneEvent(TelmerexMobileSdkStatus s) {
            events.add("unregister " + s.isSuccess());
        }
    };

    final TelmerexMobileSdkSynchronizeEventListener synchronize = new TelmerexMobileSdkSynchronizeEventListener() {
        public void backendSynchronizeStartEvent() {
            events.add("sync start");
        }

        public void backendSynchronizeDoneEvent(TelmerexMobileSdkStatus s) {
            events.add("sync done " + s.isSuccess());
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().enable();
        server = new TelmerexBackendServer("wallet-user", "wallet-secret");
        sdk = started("wallet-secret");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    TelmerexMobileSdkManager started(String password) throws Exception {
        TelmerexMobileSdkManager manager = new TelmerexMobileSdkManager(app);
        manager.start(WALLET, "wallet-user", password, server.url());
        manager.registerForRegistrationEvents(registration);
        manager.registerForSynchronizeEvents(synchronize);
        return manager;
    }

    /** Runs the main looper (where backend answers arrive) until the next event. */
    String next() throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String event = events.poll(20, TimeUnit.MILLISECONDS);
            if (event != null)
                return event;
        }
        throw new AssertionError("no event");
    }

    TelmerexBackendServer.Instance register() throws Exception {
        sdk.initiateRegistration(WALLET + "-install", Collections.singletonList(RfInterface.BLE), LcConfirmationMethod.NONE);
        assertEquals("start true", next());
        TelmerexBackendServer.Instance instance = server.byPublicId(WALLET + "-install");
        sdk.register(instance.token);
        assertEquals("finished true", next());
        return instance;
    }

    static TelmerexBackendServer.KeyFile keyFile(int room) {
        TelmerexBackendServer.KeyFile file = new TelmerexBackendServer.KeyFile();
        file.projectId = 4711;
        file.fileId = String.format("room-%07d", room).getBytes();
        file.definitionName = "guest-key";
        file.data = new byte[32];
        file.readKey = new byte[16];
        file.systemParams.put("displayName", "Room " + room);
        file.systemParams.put("rfInterfaceBleEnabled", "1");
        file.customParams.put("roomNumber", String.valueOf(room));
        return file;
    }

    @Test
    public void registerSynchronizeAndUnregister() throws Exception {
        assertTrue(sdk.isStarted());
        assertFalse(sdk.isRegisteredToBackend());
        TelmerexBackendServer.Instance instance = register();
        assertTrue(sdk.isRegisteredToBackend());
        assertNotNull(instance.deviceId);

        server.assign(instance, keyFile(101));
        server.assign(instance, keyFile(102));
        sdk.synchronizeWithBackend();
        assertEquals("sync start", next());
        assertEquals("sync done true", next());

        List<TelmerexNeonFile> deployed = sdk.getAllFilesWithState(TelmerexNeonFileState.DEPLOYED);
        assertEquals(2, deployed.size());
        assertEquals("101", deployed.get(0).getMetaData().get("roomNumber").getStringValue());
        assertEquals("Room 102", deployed.get(1).getDisplayName());
        assertEquals(2, sdk.getAllFiles().size());

        server.withdraw(instance, instance.files.get(0));
        sdk.synchronizeWithBackend();
        assertEquals("sync start", next());
        assertEquals("sync done true", next());
        assertEquals(1, sdk.getAllFilesWithState(TelmerexNeonFileState.DEPLOYED).size());

        sdk.unregister();
        assertEquals("unregister true", next());
        assertFalse(sdk.isRegisteredToBackend());
        assertEquals(null, server.instance(instance.id));
    }

    @Test
    public void deviceInfoReachesTheBackend() throws Exception {
        TelmerexBackendServer.Instance instance = register();
        assertEquals(Build.MANUFACTURER, instance.deviceInfo.getString("phoneVendor"));
        assertEquals(Build.MODEL, instance.deviceInfo.getString("phoneModel"));
        instance.deviceInfo = null;

        started("wallet-secret");
        for (int i = 0; i < 500 && instance.deviceInfo == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(instance.deviceInfo);
        assertEquals(Build.MODEL, instance.deviceInfo.getString("phoneModel"));
        assertEquals(Build.MANUFACTURER, instance.deviceInfo.getString("phoneVendor"));
    }

    @Test
    public void backendErrorsComeBackAsFailedStatus() throws Exception {
        sdk.initiateRegistration(WALLET + "-install", Collections.singletonList(RfInterface.BLE), LcConfirmationMethod.NONE);
        assertEquals("start true", next());
        sdk.register("not-the-token");
        assertEquals("finished false", next());
        assertFalse(sdk.isRegisteredToBackend());

        sdk.synchronizeWithBackend();
        assertEquals("sync start", next());
        assertEquals("sync done false", next());

        TelmerexMobileSdkManager wrongPassword = started("guessed");
        wrongPassword.initiateRegistration(WALLET + "-other", Collections.singletonList(RfInterface.BLE), LcConfirmationMethod.NONE);
        assertEquals("start false", next());
    }

    @Test
    public void registeringAListenerBeforeStartIsAnSdkError() {
        TelmerexMobileSdkManager notStarted = new TelmerexMobileSdkManager(app);
        assertThrows(TelmerexMobileSdkException.class, () -> notStarted.registerForSynchronizeEvents(synchronize));
    }

    @Test
    public void activatingBleReachesThePluginAndTheListener() throws Exception {
        register();
        final LinkedBlockingQueue<RfInterfaceState> states = new LinkedBlockingQueue<>();
        sdk.registerForSdkEvents(new TelmerexMobileSdkEventListener() {
            public void sdkActivatedEvent(long id, TelmerexMobileSdkFileAddressingMode mode, RfInterface rf) {
            }

            public void sdkDeactivatedEvent(long id, TelmerexMobileSdkFileAddressingMode mode, RfInterface rf) {
            }

            public void sdkRfInterfaceChangeEvent(RfInterface rf, RfInterfaceState state) {
                if (rf == RfInterface.BLE)
                    states.add(state);
            }
        });
        assertTrue(sdk.isRfInterfaceSupported(RfInterface.BLE));
        assertFalse(sdk.isRfInterfaceActive(RfInterface.BLE));
        sdk.activateRfInterface(RfInterface.BLE);
        assertEquals(RfInterfaceState.ACTIVATED, states.poll(5, TimeUnit.SECONDS));
        assertTrue(sdk.isRfInterfaceActive(RfInterface.BLE));
    }
}
