package discovery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.os.SystemClock;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.EndpointSetupConfiguration;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.OpeningResult;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.TapOpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.locks.BleLock;
import standin.locks.MobileKeysServer;

@RunWith(RobolectricTestRunner.class)
public class ReaderDiscoveryTest {

    private static final int SERVICE_CODE = 4242;
    private static final String CREDENTIAL = "c0ffee0042";

    private final Application app = RuntimeEnvironment.getApplication();
    private MobileKeysServer server;

    @Before
    public void setUp() throws Exception {
        server = new MobileKeysServer().invite("INV-305", "305-guest", SERVICE_CODE, CREDENTIAL);
        ScanConfiguration scan = new ScanConfiguration.Builder(new OpeningTrigger[]{new TapOpeningTrigger(app)}, SERVICE_CODE).build();
        MobileKeysApi.getInstance().initialize(app,
                new ApiConfiguration.Builder().setApplicationId("hotel-app").setServerUrl(server.url()).build(), scan);
    }

    @After
    public void tearDown() {
        MobileKeysApi.getInstance().getReaderConnectionController().stopScanning();
        server.stop();
    }

    @Test
    public void endpointSetupListsKeysAndOpensThroughAReader() throws Exception {
        MobileKeys mobileKeys = MobileKeysApi.getInstance().getMobileKeys();
        Transaction setup = new Transaction();
        mobileKeys.endpointSetup(setup, "INV-305", new EndpointSetupConfiguration.Builder().build());
        await(() -> setup.completed || setup.error != null);
        assertTrue(setup.completed);
        assertTrue(mobileKeys.isEndpointSetupComplete());
        List<MobileKey> keys = mobileKeys.listMobileKeys();
        assertEquals("305-guest", keys.get(0).getLabel());

        // The reader of service code 4242 opens (status 0) for its credential and adds one payload byte.
        UuidPair uuids = UuidPair.forServiceCode(SERVICE_CODE);
        byte[] expected = {(byte) 0xc0, (byte) 0xff, (byte) 0xee, 0x00, 0x42};
        BleLock reader = new BleLock("AA:00:00:42:42:01", uuids.getServiceUuid(), uuids.getCharacteristicUuid(),
                uuids.getCharacteristicUuid(), written -> Arrays.equals(written, expected) ? new byte[]{0, 0x11} : new byte[]{1});
        reader.powerOn();
        ReaderConnectionController controller = MobileKeysApi.getInstance().getReaderConnectionController();
        Events events = new Events();
        controller.addReaderConnectionListener(events);
        controller.startScanning();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList(OpeningType.PROXIMITY), events.opened);
        assertEquals(OpeningStatus.SUCCESS, events.closed.get(0).getOpeningStatus());
        assertArrayEquals(new byte[]{0x11}, events.closed.get(0).getStatusPayload());
        assertArrayEquals(expected, reader.written().get(0));
        assertEquals(1, controller.listReaders().size());
    }

    @Test
    public void unknownInvitationCodeIsRefused() throws Exception {
        MobileKeys mobileKeys = MobileKeysApi.getInstance().getMobileKeys();
        Transaction setup = new Transaction();
        mobileKeys.endpointSetup(setup, "INV-999", new EndpointSetupConfiguration.Builder().build());
        await(() -> setup.completed || setup.error != null);
        assertEquals("Invalid invitation code", setup.error.getMessage());
        assertFalse(mobileKeys.isEndpointSetupComplete());
        assertEquals(0, server.endpointCount());
    }

    @Test
    public void discovererFindsThenExpiresADevice() {
        ScanConfig config = new ScanConfiguration.Builder(new OpeningTrigger[0], SERVICE_CODE).build();
        List<String> seen = new ArrayList<>();
        List<String> results = new ArrayList<>();
        int[] stops = {0};
        DeviceDiscoverer<BleDevice> discoverer = new DeviceDiscoverer<BleDevice>(config, new MainExecutor(),
                new RegistryListener() {
                    @Override
                    public void onDeviceAdded(BleDevice device) {
                        seen.add("added " + device.address());
                    }

                    @Override
                    public void onDeviceUpdated(BleDevice device) {
                        seen.add("updated " + device.address());
                    }
                }, new ScanListener() {
                    @Override
                    public void onScanStart() {
                    }

                    @Override
                    public void onResultsAvailable() {
                        results.add("available");
                    }

                    @Override
                    public void onResultsEmpty() {
                        results.add("empty");
                    }

                    @Override
                    public void onScanStop() {
                        stops[0]++;
                    }
                }) {
            @Override
            public BleDevice finalizeDevice(BleDevice device) {
                return device;
            }

            @Override
            public BleDevice createDevice(String address, VendorRecord record) {
                // Only AA:00:00:42:42:02 is connectable; others keep the registry's (non-connectable) record.
                return new BleDevice(address, address.endsWith(":02") ? new VendorRecord(-1, "reader", true) : record);
            }
        };
        discoverer.restartCleanup();
        discoverer.recordScan(sighting(-70));
        discoverer.recordScan(sighting(-60));
        assertEquals(Arrays.asList("added AA:00:00:42:42:02", "updated AA:00:00:42:42:02"), seen);
        assertEquals(-60, discoverer.findByAddress("aa:00:00:42:42:02").getRssi());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(config.scanTimeout() + 2 * config.scanCleanupInterval()));
        assertTrue(discoverer.getDevices().isEmpty());
        assertEquals(1, stops[0]);

        // With the connectable device gone, a non-connectable sighting has no results to offer.
        discoverer.recordScan(new ScanEvent("AA:00:00:42:42:03", -70, -1, Collections.emptyList(), "other",
                SystemClock.elapsedRealtime(), null));
        assertEquals(Arrays.asList("available", "available", "empty"), results);
    }

    @Test
    public void secondStartInTheSameModeKeepsOneScan() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ScanConfig config = new ScanConfiguration.Builder(new OpeningTrigger[0], SERVICE_CODE).build();
        LeScanner scanner = new LeScanner(app, new MainExecutor(), event -> null, config);
        scanner.start();
        scanner.start();
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().size());
    }

    private static ScanEvent sighting(int rssi) {
        return new ScanEvent("AA:00:00:42:42:02", rssi, -1, Collections.emptyList(), "reader", SystemClock.elapsedRealtime(), null);
    }

    private static void await(BooleanSupplier done) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) {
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

    private static final class MainExecutor implements TaskExecutor {
        private final android.os.Handler main = new android.os.Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable task) {
            main.post(task);
        }

        @Override
        public void schedule(Runnable task, long delayMillis) {
            main.postDelayed(task, delayMillis);
        }

        @Override
        public void cancel(Runnable task) {
            main.removeCallbacks(task);
        }
    }

    private static final class Transaction implements MobileKeysCallback {
        boolean completed;
        MobileKeysException error;

        @Override
        public void handleMobileKeysTransactionCompleted() {
            completed = true;
        }

        @Override
        public void handleMobileKeysTransactionFailed(MobileKeysException exception) {
            error = exception;
        }
    }

    private static final class Events implements ReaderConnectionListener {
        final List<OpeningType> opened = new ArrayList<>();
        final List<OpeningResult> closed = new ArrayList<>();
        final List<OpeningStatus> failed = new ArrayList<>();

        @Override
        public void onReaderConnectionOpened(Reader reader, OpeningType openingType) {
            opened.add(openingType);
        }

        @Override
        public void onReaderConnectionClosed(Reader reader, OpeningResult openingResult) {
            closed.add(openingResult);
        }

        @Override
        public void onReaderConnectionFailed(Reader reader, OpeningType openingType, OpeningStatus openingStatus) {
            failed.add(openingStatus);
        }
    }
}
