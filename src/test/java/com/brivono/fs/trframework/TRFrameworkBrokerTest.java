package com.brivono.fs.trframework;

import static com.brivono.fs.trframework.TRFrameworkServerTest.CODE;
import static com.brivono.fs.trframework.TRFrameworkServerTest.PIN;
import static com.brivono.fs.trframework.TRFrameworkServerTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import standin.brivono.BrokerDevice;
import standin.brivono.SyncServer;

/**
 * The framework's BLE jobs against the broker device stand-in, with credentials synced from the
 * server stand-in: discovery, open.
 */
@RunWith(RobolectricTestRunner.class)
public class TRFrameworkBrokerTest {
    public static final long SERIAL = 5001L;
    public static final long SYSTEM_CODE = 0x1A2B3C4DL;
    static final long OWNER_SYSTEM_CODE = 0x5A5A0007L;
    public static final byte[] CONFIG_KEY = "config-key-16byt".getBytes();

    private Context context;
    private SyncServer server;
    private BrokerDevice broker;
    private TRFramework framework;

    /** A cookie of the type: its number, type, and the serial number or system code at 4 (an installer's cookies). */
    static JSONObject cookie(int number, int type, long id, int length) throws Exception {
        return cookie(number, type, id, length, true);
    }

    /** A cookie of the type: its number, type, and the serial number or system code at 4; a guest's or an installer's. */
    public static JSONObject cookie(int number, int type, long id, int length, boolean installer) throws Exception {
        final byte[] data = new byte[length];
        data[1] = (byte) number;
        data[2] = (byte) type;
        for (int i = 0; i < 4; i++) {
            data[4 + i] = (byte) (id >> (24 - 8 * i));
        }
        for (int i = 15; i < length; i++) {
            data[i] = (byte) (i * 7);
        }
        final int end = 30 * 365 * 96;
        if (type == 52) {
            data[10] = 0;
            data[11] = (byte) (end >> 16);
            data[12] = (byte) (end >> 8);
            data[13] = (byte) end;
        } else if (type == 1) {
            System.arraycopy(CONFIG_KEY, 0, data, 8, 16);
            // The installer flag: whether these credentials are an installer's.
            data[24] = (byte) (installer ? 0x08 : 0);
            data[25] = 0;
            data[29] = (byte) (end >> 16);
            data[30] = (byte) (end >> 8);
            data[31] = (byte) end;
        } else if (type == 0) {
            for (int i = 0; i < 4; i++) {
                data[8 + i] = (byte) (SYSTEM_CODE >> (24 - 8 * i));
            }
        }
        return new JSONObject().put("Data", Base64.encodeToString(data, Base64.NO_WRAP))
                .put("DeviceName", "Room " + number).put("DeviceOwnerName", "Hotel Nord");
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        server = new SyncServer();
        server.issueAuthorizationCode(CODE, PIN, 90001L);
        server.addCredential(CODE, cookie(1, 0, 90001L, 16));
        server.addCredential(CODE, cookie(2, 1, 0, 32));
        server.addCredential(CODE, cookie(3, 49, SYSTEM_CODE, 40));
        server.addCredential(CODE, cookie(4, 52, SERIAL, 16));
        server.addOwner(CODE, new JSONObject().put("ID", 7).put("Name", "Hotel Nord").put("SystemCode", "1A2B3C4D"));
        server.addFirmwareSet(CODE, 7, new JSONObject().put("FirmwareSet_ID", 11).put("Version", "3.1")
                .put("Description", "Spring release").put("Images", new org.json.JSONArray().put(new JSONObject()
                        .put("FirmwareImage_ID", 21).put("FirmwareSet_ID", 11).put("Name", "Main Controller")
                        .put("Version", "3.1").put("Image", "010301\r\nAABBCCDD\r\nEEFF0011"))));
        server.addDeviceName(CODE, 7, new JSONObject().put("DeviceName_ID", 31).put("OwnerID", 7)
                .put("DeviceName", "Room 204").put("BeaconPeriodMs", 128).put("BeaconTransmitPowerPercentage", 60)
                .put("iBeaconEnabled", true).put("iBeaconMajorVer", 2).put("iBeaconMinorVer", 4));
        // The owner's key moves the broker to the owner's system code.
        server.addRemoteProgrammingCookie(CODE, 7, new JSONObject().put("CookieNum", 9).put("DeviceSerialNumber", SERIAL)
                .put("Data", cookie(9, 51, OWNER_SYSTEM_CODE, 40).getString("Data")).put("Owner_ID", 7)
                .put("NewSystemCode", Long.toHexString(OWNER_SYSTEM_CODE)));
        server.addCredential(CODE, cookie(5, 51, OWNER_SYSTEM_CODE, 40));
        broker = new BrokerDevice("C0:FF:EE:00:50:01", SERIAL, SYSTEM_CODE, CONFIG_KEY, -58);

        framework = TRFrameworkServerTest.init(context);
        assertNull(TRFrameworkServerTest.authorize(framework, server.url(), CODE, PIN));
        sync();
        // The installer's credentials are in: its inventory comes from the same server.
        framework.setInventoryUrl(server.url());
        assertNull(sync());
    }

    private TRError sync() throws Exception {
        final AtomicReference<TRError> result = new AtomicReference<>();
        final boolean[] synced = {false};
        final TRSyncRequest request = TRSyncRequest.requestWithSyncType(TRSyncType.TRSyncTypeCredentials);
        request.setSyncCompletedCallback(error -> {
            result.set(error);
            synced[0] = true;
        });
        framework.requestSyncWithServer(request);
        await(() -> synced[0]);
        return result.get();
    }

    @After
    public void tearDown() {
        framework.stopDiscovery();
        // The sessions that discovery connected stay connected when it stops, and the process keeps
        // them: they end here, or a later test's discovery would list this broker again.
        for (BrokerSession session : BrokerSession.getAllSessions()) {
            session.requestInterrupt(null);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TRFramework.resetSharedFramework(context);
        server.close();
    }

    private TRDevice discover() throws Exception {
        final AtomicReference<ArrayList<TRDevice>> found = new AtomicReference<>();
        final TRDiscoveryRequest request = TRDiscoveryRequest.discoveryRequest();
        request.setDelegate(new TRDiscoveryRequest.TRDiscoveryDelegate() {
            @Override
            public void nearbyDevicesChanged(ArrayList<TRDevice> devices) {
                if (!devices.isEmpty()) {
                    found.set(devices);
                }
            }

            @Override
            public void discoveryStarted() {
            }

            @Override
            public void discoveryEnded() {
            }

            @Override
            public void discoveryError(boolean devicesRemain, TRError error) {
                throw new AssertionError(String.valueOf(error));
            }
        });
        framework.startDiscovery(request);
        await(() -> {
            broker.advertise();
            return found.get() != null;
        });
        assertEquals(1, found.get().size());
        return found.get().get(0);
    }

    private TRError open(TRDevice device) throws Exception {
        final AtomicReference<TRError> result = new AtomicReference<>();
        final boolean[] done = {false};
        framework.requestOpen(device, "1234", (d, opened, error) -> {
            assertEquals(error == null, opened);
            result.set(error);
            done[0] = true;
        });
        await(() -> done[0]);
        return result.get();
    }

    private TRBrokerConfig readConfig(TRDevice device) throws Exception {
        final AtomicReference<TRError> error = new AtomicReference<>();
        final AtomicReference<TRBrokerConfig> config = new AtomicReference<>();
        final boolean[] done = {false};
        framework.readBrokerConfig(device, "1234", (c, e) -> {
            config.set(c);
            error.set(e);
            done[0] = true;
        });
        await(() -> done[0]);
        assertNull(error.get());
        return config.get();
    }

    private ArrayList<TRDeviceName> firstOwnersDeviceNames() throws Exception {
        final AtomicReference<ArrayList<TROwner>> owners = new AtomicReference<>();
        framework.listOwners((list, error) -> owners.set(list));
        await(() -> owners.get() != null);
        final AtomicReference<ArrayList<TRDeviceName>> names = new AtomicReference<>();
        framework.listDeviceNames(owners.get().get(0), list -> names.set(list));
        await(() -> names.get() != null);
        return names.get();
    }

    private TRHostSession startHostSession() throws Exception {
        final TRHostSession host = new TRHostSession(discover());
        final boolean[] started = {false};
        host.setSessionDelegate(new TRHostSession.SessionDelegate() {
            @Override
            public void onSessionStarted(TRHostSession session) {
                started[0] = true;
            }

            @Override
            public void onSessionEnded(TRHostSession session, TRError error) {
            }
        });
        host.startSession("1234");
        await(() -> started[0]);
        return host;
    }

    @Test
    public void discoveryFindsTheBrokerWithItsRssi() throws Exception {
        final TRDevice device = discover();

        assertEquals("5001", device.getSerialNumber());
        assertEquals(Integer.valueOf(-58), device.getLastRssiValue());
        assertEquals("Room 4", device.getDeviceName());
    }

    @Test
    public void rssiSortTakesADeviceWithoutReadings() throws Exception {
        final TRDevice found = discover();
        final ArrayList<TRDevice> devices = new ArrayList<>();
        devices.add(new TRDevice());
        devices.add(found);

        devices.sort(TRDevice.getRssiComparator(false));
        assertEquals(found, devices.get(0));
    }

    @Test
    public void requestOpenOpensTheBroker() throws Exception {
        assertNull(open(discover()));
        assertEquals(1, broker.getOpens());
    }

    @Test
    public void requestOpenFailsWhenTheBrokerIsLockedOut() throws Exception {
        broker.setLockedOut(true);
        final TRError error = open(discover());

        assertEquals(TRFrameworkError.TRFrameworkErrorBrokerLockout, error.getErrorCode());
        assertEquals(0, broker.getOpens());
    }

    @Test
    public void requestOpenFailsWhenTheBrokerNeverAnswersTheConnect() throws Exception {
        final TRDevice device = discover();
        // From here on a connect to the broker is never answered; one attempt is made.
        framework.setBrokerConnectAttempts(1);
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:FF:EE:00:50:01")).setGattConnectionInterceptor(gatt -> { });

        assertEquals(TRFrameworkError.TRFrameworkErrorDeviceConnectionFailure, open(device).getErrorCode());
        assertEquals(0, broker.getOpens());
    }

    @Test
    public void remoteUpdateRtcSetsTheBrokerClockFromTheServer() throws Exception {
        broker.setClock(System.currentTimeMillis() - 3 * 3600000L);
        final TRDevice device = discover();
        final AtomicReference<TRError> result = new AtomicReference<>();
        final boolean[] done = {false};
        framework.remoteUpdateRtc(device, (d, updated, error) -> {
            result.set(error);
            done[0] = true;
        });
        await(() -> done[0]);

        assertNull(result.get());
        assertTrue(Math.abs(broker.getClock() - System.currentTimeMillis()) < 60000);
    }

    @Test
    public void writeBrokerConfigIsReadBack() throws Exception {
        final TRDevice device = discover();
        final TRBrokerConfig config = readConfig(device);
        assertEquals(SERIAL, config.getSerialNumber());
        assertEquals(SYSTEM_CODE, config.getSystemCode());
        assertEquals(80, config.txPower);
        assertEquals("2.5", config.hardwareVersion.getVersion());

        config.txPower = 42;
        config.iBeaconMajor = 700;
        final AtomicReference<TRError> written = new AtomicReference<>();
        final boolean[] done = {false};
        framework.writeBrokerConfig(device, "1234", config, error -> {
            written.set(error);
            done[0] = true;
        });
        await(() -> done[0]);
        assertNull(written.get());

        final TRBrokerConfig reread = readConfig(device);
        assertEquals(42, reread.txPower);
        assertEquals(700, reread.iBeaconMajor);
    }

    @Test
    public void hostSessionSendsACommand() throws Exception {
        final TRHostSession host = startHostSession();

        final AtomicReference<byte[]> response = new AtomicReference<>();
        host.sendCommand(new byte[]{1, 2, 3}, (error, data) -> {
            assertNull(error);
            response.set(data);
        });
        await(() -> response.get() != null);
        assertArrayEquals(new byte[]{3, 2, 1}, response.get());
        assertArrayEquals(new byte[]{1, 2, 3}, broker.getHostCommands().get(0));
        host.endSession();
    }

    @Test
    public void hostSessionTakesAnAnswerOf256Bytes() throws Exception {
        final TRHostSession host = startHostSession();

        // The answer frame is the command's id, a status and the 254 bytes: 256 bytes long.
        final byte[] command = new byte[254];
        command[0] = 9;
        final AtomicReference<byte[]> response = new AtomicReference<>();
        host.sendCommand(command, (error, data) -> {
            assertNull(error);
            response.set(data);
        });
        await(() -> response.get() != null);
        assertEquals(254, response.get().length);
        assertEquals(9, response.get()[253]);
        host.endSession();
    }

    @Test
    public void flashFirmwareReportsProgressToDone() throws Exception {
        final TRDevice device = discover();
        final AtomicReference<ArrayList<TRFirmwareSet>> sets = new AtomicReference<>();
        framework.listFirmwareSets(list -> sets.set(list));
        await(() -> sets.get() != null);
        assertEquals(1, sets.get().size());

        final TRDeviceFlashRequest request = TRDeviceFlashRequest.requestWithFirmwareSet(sets.get().get(0), device);
        request.setFlashMainController(true);
        // The broker restarts at once: wait two seconds, not twenty, before looking for it.
        request.postFlashDiscoveryDelay = 2000;
        final ArrayList<TRDeviceFlashRequest.State> states = new ArrayList<>();
        final AtomicReference<TRError> result = new AtomicReference<>();
        final boolean[] done = {false};
        framework.flashFirmware(request, "1234", r -> states.add(r.getState()), (r, error) -> {
            result.set(error);
            done[0] = true;
        });
        await(() -> {
            broker.advertise();
            return done[0];
        });

        assertNull(result.get());
        assertEquals(TRDeviceFlashRequest.State.Complete, states.get(states.size() - 1));
        assertEquals(3, broker.getFirmwareLines().size());
        assertArrayEquals(new int[]{3, 1}, broker.getVersion(1));
    }

    @Test
    public void flashOrderIsReversedWhenTheBrokerRunsTheSetsVersions() throws Exception {
        // The broker runs 2.5 on every component, and so does the set.
        final TRBrokerConfig config = readConfig(discover());
        final org.json.JSONArray images = new org.json.JSONArray();
        for (String name : new String[]{"Main Controller", "SOC Bluetooth", "SOC Application"}) {
            images.put(new JSONObject().put("FirmwareImage_ID", images.length()).put("Name", name).put("Version", "2.5"));
        }
        final FirmwareSetRecord record = new FirmwareSetRecord();
        record.fillFromJson(new JSONObject().put("Images", images));
        final TRFirmwareSet set = new TRFirmwareSet(record);
        final TRDeviceFlashRequest request = TRDeviceFlashRequest.requestWithFirmwareSet(set, null);
        request.setFlashMainController(true);
        request.setFlashSOCApplication(true);
        request.buildImageList(config);

        assertEquals(set.getSocApplicationImage(), request.getPendingImages().get(0));
    }

    @Test
    public void deviceNameWithoutTheIBeaconFlagIsSynced() throws Exception {
        server.addDeviceName(CODE, 7, new JSONObject().put("DeviceName_ID", 32).put("OwnerID", 7)
                .put("DeviceName", "Room 205"));
        assertNull(sync());

        assertEquals(2, firstOwnersDeviceNames().size());
    }

    @Test
    public void installDeviceRunsItsStepsOnBrokerAndServer() throws Exception {
        final TRDevice device = discover();
        final ArrayList<TRDeviceName> names = firstOwnersDeviceNames();
        assertEquals("Room 204", names.get(0).getDeviceName());

        final TRDeviceInstallRequest request = TRDeviceInstallRequest.requestWithDeviceName(names.get(0), device);
        final ArrayList<TRDeviceInstallRequest.State> states = new ArrayList<>();
        final AtomicReference<TRError> result = new AtomicReference<>();
        final boolean[] done = {false};
        framework.installDevice(request, "1234", new TRFramework.TRInstallProgressDelegate() {
            @Override
            public void onInstallProgress(TRDeviceInstallRequest r) {
                states.add(r.getState());
            }
        }, (r, error) -> {
            result.set(error);
            done[0] = true;
        });
        await(() -> done[0]);

        assertNull(result.get());
        assertEquals(TRDeviceInstallRequest.State.FinalizeInstall, states.get(states.size() - 1));
        assertTrue(request.didTransferInventory());
        assertEquals(OWNER_SYSTEM_CODE, broker.getSystemCode());
        // The device name's settings were written: 60 % power, 128 ms gives 4 units.
        assertEquals(SERIAL, request.getConfigAfterProgram().getSerialNumber());
        assertEquals(60, request.getConfigAfterProgram().txPower);
        assertEquals(1, broker.getOpens());
    }
}
