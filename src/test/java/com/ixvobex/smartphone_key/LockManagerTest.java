package com.ixvobex.smartphone_key;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixvobex.smartphone_key.ble.DeviceScanner;
import com.ixvobex.smartphone_key.listeners.LockListener;
import com.ixvobex.smartphone_key.net.model.IxvobexKey;
import com.ixvobex.smartphone_key.receiver.LockResult;
import com.ixvobex.smartphone_key.receiver.LockResultIntents;
import com.ixvobex.smartphone_key.service.OpenLockService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.locks.BleLock;

@RunWith(RobolectricTestRunner.class)
public class LockManagerTest {

    private static final String MAC = "D4:36:39:00:02:04";
    private static final IxvobexKey KEY = new IxvobexKey(MAC, "204", "a1b2c3d4e5f60718");

    private final Application app = RuntimeEnvironment.getApplication();
    private final Outcome outcome = new Outcome();
    private BleLock lock;

    @Before
    public void setUp() {
        // The lock opens (0) for its own key data and denies (1) any other; battery 87 %, status good.
        byte[] own = new byte[]{(byte) 0xa1, (byte) 0xb2, (byte) 0xc3, (byte) 0xd4, (byte) 0xe5, (byte) 0xf6, 0x07, 0x18};
        lock = new BleLock(MAC, DeviceScanner.SERVICE_UUID, DeviceScanner.KEY_CHARACTERISTIC_UUID,
                DeviceScanner.RESULT_CHARACTERISTIC_UUID, written -> new byte[]{(byte) (Arrays.equals(written, own) ? 0 : 1), 87, 0});
    }

    @Test
    public void openLockReportsTheOpening() {
        lock.powerOn();
        new LockManager(app).openLock(KEY, outcome);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(outcome.found);
        assertEquals(LockResult.DOORS_OPEN_SUCCESS, outcome.opened.getResult());
        assertEquals(87, outcome.opened.getBatteryLevel());
        assertEquals("204", outcome.opened.getRoomNumber());
    }

    @Test
    public void wrongKeyIsDeniedAndAnAbsentLockTimesOut() {
        lock.powerOn();
        new LockManager(app).openLock(new IxvobexKey(MAC, "204", "0000"), outcome);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LockResult.ACCESS_DENIED, outcome.failed.getResult());

        Outcome absent = new Outcome();
        new LockManager(app).openLock(new IxvobexKey("D4:36:39:00:09:99", "999", "00"), absent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DeviceScanner.SCAN_TIMEOUT_MS));
        assertEquals(LockResult.SCAN_TIMEOUT, absent.failed.getResult());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Outcome off = new Outcome();
        new LockManager(app).openLock(KEY, off);
        assertEquals(LockResult.BLUETOOTH_NOT_AVAILABLE, off.failed.getResult());
    }

    @Test
    public void boundServiceBroadcastsTheResult() {
        lock.powerOn();
        List<Intent> broadcasts = new ArrayList<>();
        bindService(broadcasts);

        assertEquals(2, broadcasts.size());
        assertEquals(LockResult.DEVICE_FOUND.name(), broadcasts.get(0).getStringExtra(LockResultIntents.EXTRA_RESULT));
        Intent result = broadcasts.get(1);
        assertEquals(LockResult.DOORS_OPEN_SUCCESS.name(), result.getStringExtra(LockResultIntents.EXTRA_RESULT));
        assertEquals(87, result.getIntExtra(LockResultIntents.EXTRA_BATTERY_LEVEL, -1));
        assertEquals("204", result.getStringExtra(LockResultIntents.EXTRA_ROOM_NUMBER));
    }

    @Test
    public void boundServiceWithBluetoothOffBroadcastsTheFailure() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        List<Intent> broadcasts = new ArrayList<>();
        OpenLockService service = bindService(broadcasts);

        assertEquals(1, broadcasts.size());
        assertEquals(LockResult.BLUETOOTH_NOT_AVAILABLE.name(), broadcasts.get(0).getStringExtra(LockResultIntents.EXTRA_RESULT));
        assertFalse(service.isOpening());
    }

    /** Binds the service to open KEY's lock; the lock results it broadcasts go to broadcasts. */
    private OpenLockService bindService(List<Intent> broadcasts) {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(LockResultIntents.ACTION_LOCK_RESULT));

        Intent bind = new Intent(app, OpenLockService.class).putExtra("ixvobex_key", KEY);
        OpenLockService service = Robolectric.buildService(OpenLockService.class, bind).create().bind().get();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private static final class Outcome implements LockListener {
        boolean found;
        OpenResult opened;
        OpenResult failed;

        @Override
        public void onDeviceFound() {
            found = true;
        }

        @Override
        public void onLockOpened(OpenResult result) {
            opened = result;
        }

        @Override
        public void onFailure(OpenResult result) {
            failed = result;
        }
    }
}
