/*
 * Puts one room key on the phone and reads it the way a lock reader would, over NFC host card
 * emulation or over BLE. setUp registers the phone, has the server assign a single key file for
 * room 101, synchronizes and activates that file. Each test then switches on one interface and
 * uses LockReader with a read key to fetch the file. HceField uses the exchange binder installed
 * through the AID routing shadow, and GattLink connects through the shadowed GATT server. A good
 * read must return the file's bytes and fire readerReadFileEvent, which is recorded in reads as
 * the room number and the interface.
 */
package com.telmerex.mobile.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.IBinder;
import android.os.Looper;

import com.telmerex.mobile.sdk.api.TelmerexMobileSdkManager;
import com.telmerex.mobile.sdk.api.listener.TelmerexMobileSdkRegistrationEventListener;
import com.telmerex.mobile.sdk.api.listener.TelmerexMobileSdkSynchronizeEventListener;
import com.telmerex.mobile.sdk.api.listener.TelmerexNeonFileEventListener;
import com.telmerex.mobile.sdk.api.types.LcConfirmationMethod;
import com.telmerex.mobile.sdk.api.types.RfInterface;
import com.telmerex.mobile.sdk.api.types.TelmerexMobileSdkStatus;
import com.telmerex.mobile.sdk.api.types.TelmerexNeonFile;
import com.telmerex.mobile.sdk.api.types.TelmerexNeonFileState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.telmerex.HceField;
import standin.telmerex.LockReader;
import standin.telmerex.ShadowAidRouting;
import standin.telmerex.ShadowRadioGattServer;
import standin.telmerex.GattLink;
import standin.telmerex.TelmerexBackendServer;

/** A lock reader opens a key file deployed on the phone, over NFC host card emulation or BLE. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAidRouting.class, ShadowRadioGattServer.class})
public class TelmerexReaderTest {
    static final long WALLET = 77;
    // The 16-byte key stored with the backend file, which a reader must present; FILE_ID uses the
    // same "room-" plus seven-digit format as the manager test's key files.
    static final byte[] READ_KEY = "0123456789abcdef".getBytes();
    static final byte[] FILE_ID = "room-0000101".getBytes();

    Application app;
    TelmerexBackendServer server;
    TelmerexMobileSdkManager sdk;
    IBinder exchange;
    final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
    // Filled only by readerReadFileEvent, one entry per successful read, such as "101 BLE".
    final LinkedBlockingQueue<String> reads = new LinkedBlockingQueue<>();
    // Filled in deployActiveKey with i * 7 cast to byte, so byte 3 is 21 and byte 31 is 217, which
    // is stored as -39. A read can then be compared byte for byte.
    byte[] content = new byte[32];

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        // NFC hardware, the NFC and HCE features and an enabled adapter are all set before the
        // exchange is installed and the SDK starts.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().enable();
        // Kept so that every HceField a test creates talks to the same installed exchange.
        exchange = HceField.installExchange(app);
        server = new TelmerexBackendServer("wallet-user", "wallet-secret");
        sdk = new TelmerexMobileSdkManager(app);
        sdk.start(WALLET, "wallet-user", "wallet-secret", server.url());
        sdk.registerForRegistrationEvents(new TelmerexMobileSdkRegistrationEventListener() {
            public void backendRegistrationStartDoneEvent(TelmerexMobileSdkStatus s) {
                events.add("start " + s.isSuccess());
            }

            public void backendRegistrationFinishedDoneEvent(TelmerexMobileSdkStatus s) {
                events.add("finished " + s.isSuccess());
            }

            public void backendUnregisterDoneEvent(TelmerexMobileSdkStatus s) {
            }
        });
        sdk.registerForSynchronizeEvents(new TelmerexMobileSdkSynchronizeEventListener() {
            public void backendSynchronizeStartEvent() {
            }

            public void backendSynchronizeDoneEvent(TelmerexMobileSdkStatus s) {
                events.add("sync done " + s.isSuccess());
            }
        });
        sdk.registerForNeonFileEvents(new TelmerexNeonFileEventListener() {
            public void readerReadFileEvent(TelmerexNeonFile file, RfInterface rf) {
                // Relies on the roomNumber custom parameter that deployActiveKey puts on the only
                // file.
                reads.add(file.getMetaData().get("roomNumber").getStringValue() + " " + rf);
            }

            public void readerWriteFileEvent(TelmerexNeonFile file, RfInterface rf) {
            }

            public void backendFileChangedEvent(TelmerexNeonFile file) {
            }

            public void backendRequestAddFileDoneEvent(TelmerexMobileSdkStatus s) {
            }

            public void backendRequestRemoveFileDoneEvent(TelmerexMobileSdkStatus s) {
            }
        });
        // setUp ends with the file already activated, so each test only has to activate an RF
        // interface.
        deployActiveKey();
    }

    @After
    public void tearDown() {
        server.stop();
    }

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

    /** Registers, gets the room key from the backend and makes it usable for readers. */
    void deployActiveKey() throws Exception {
        sdk.initiateRegistration(WALLET + "-install", Collections.singletonList(RfInterface.BLE), LcConfirmationMethod.NONE);
        assertEquals("start true", next());
        TelmerexBackendServer.Instance instance = server.byPublicId(WALLET + "-install");
        sdk.register(instance.token);
        assertEquals("finished true", next());
        // Fills content before it is handed to the server, so the deployed file carries this exact
        // pattern.
        for (int i = 0; i < content.length; i++)
            content[i] = (byte) (i * 7);
        TelmerexBackendServer.KeyFile file = new TelmerexBackendServer.KeyFile();
        file.projectId = 4711;
        file.fileId = FILE_ID;
        file.definitionName = "guest-key";
        file.data = content;
        file.readKey = READ_KEY;
        file.customParams.put("roomNumber", "101");
        server.assign(instance, file);
        sdk.synchronizeWithBackend();
        assertEquals("sync done true", next());
        // The only deployed file is the room 101 key; activating it makes it available to readers
        // once an interface is active.
        TelmerexNeonFile key = sdk.getAllFilesWithState(TelmerexNeonFileState.DEPLOYED).get(0);
        sdk.activateFile(key);
    }

    @Test
    public void readerReadsTheKeyOverHce() throws Exception {
        sdk.activateRfInterface(RfInterface.NFC_HCE);
        HceField field = new HceField(exchange);
        // Selecting with the wallet id and 1 must return exactly this two-byte status before any
        // read.
        assertArrayEquals(new byte[]{(byte) 0x90, 0}, field.select(WALLET, 1));
        // Reads the whole file, offset 0 and length 32, under project 4711 with the correct key,
        // and must get back exactly the content written.
        assertArrayEquals(content, new LockReader(READ_KEY).readFile(field, 4711, FILE_ID, 0, 32));
        assertEquals("101 NFC_HCE", reads.poll(5, TimeUnit.SECONDS));
        field.leave();
    }

    @Test
    public void readerReadsTheKeyOverBle() throws Exception {
        sdk.activateRfInterface(RfInterface.BLE);
        // Connects to the phone advertised for WALLET; null means no connection was made.
        GattLink link = GattLink.connect(app, WALLET);
        assertNotNull(link);
        assertArrayEquals(content, new LockReader(READ_KEY).readFile(link, 4711, FILE_ID, 0, 32));
        assertEquals("101 BLE", reads.poll(5, TimeUnit.SECONDS));
        link.leave();
    }

    @Test
    public void readerWithAWrongKeyIsRefused() throws Exception {
        sdk.activateRfInterface(RfInterface.NFC_HCE);
        HceField field = new HceField(exchange);
        field.select(WALLET, 1);
        try {
            // With a different read key, readFile throws Refused, and its command field holds the
            // command the phone refused.
            new LockReader("fedcba9876543210".getBytes()).readFile(field, 4711, FILE_ID, 0, 32);
            fail("read with a wrong key");
        } catch (LockReader.Refused refused) {
            assertEquals(0xF1, refused.command);
        }
        // A refused read must not fire readerReadFileEvent.
        assertTrue(reads.isEmpty());
    }
}
