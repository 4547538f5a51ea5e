/*
 * Opens a lock over Bluetooth while a client is bound. Binding starts a DeviceScanner for the key
 * passed in the intent, and the scanner reports back through one LockListener. The first success
 * or failure broadcasts its result locally through LockResultIntents, stops the scan and stops the
 * service; finding the device is broadcast as progress only. Binding also calls startService, so
 * the service stays alive until stopSelf; unbinding stops the scanner, and a rebind starts a fresh
 * attempt.
 */
package com.ixvobex.smartphone_key.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixvobex.smartphone_key.OpenResult;
import com.ixvobex.smartphone_key.ble.DeviceScanner;
import com.ixvobex.smartphone_key.listeners.LockListener;
import com.ixvobex.smartphone_key.net.model.IxvobexKey;
import com.ixvobex.smartphone_key.receiver.LockResult;
import com.ixvobex.smartphone_key.receiver.LockResultIntents;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Service that takes care of opening the lock.
 */
public final class OpenLockService extends Service {

    /**
     * Handed to bound clients so they can call the service directly, for example isOpening.
     */
    public class LocalBinder extends Binder {
        public OpenLockService getService() {
            return OpenLockService.this;
        }
    }

    private static final String LOG_TAG = "OpenLockService";

    private DeviceScanner deviceScanner;
    private LocalBinder binder;
    /**
     * Set by the first success or failure and never cleared, so each service instance broadcasts
     * at most one final result.
     */
    private boolean finished  = false;
    private boolean opening = false;
    /**
     * Holds the scan start time until logOpeningTime overwrites it with the elapsed milliseconds.
     */
    private long openStartMillis = 0;

    public boolean isOpening() {
        return opening;
    }

    private LockListener lockListener = new LockListener() {
        @Override
        public void onLockOpened(OpenResult result) {
            // Stops a second terminal callback, whether from the scanner or from startOpening,
            // from broadcasting a result again.
            if (!finished) {
                finished = true;
                opening = false;
                finishOpening(result);
                logOpeningTime();
            }
        }

        // Only broadcasts progress; it changes no state and does not end the attempt.
        @Override
        public void onDeviceFound() {
            Intent intent = LockResultIntents.create(LockResult.DEVICE_FOUND);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }

        @Override
        public void onFailure(OpenResult result) {
            if (!finished) {
                finished = true;
                opening = false;
                finishOpening(result);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // The first bind creates the binder inside startOpening; later binds reuse it without
        // starting another scan.
        if (binder == null) {
            startOpening(intent);
        } else {
            Log.d(LOG_TAG, "Service already bound");
        }

        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        stopScanner();
        // Returning true makes the system call onRebind, rather than onBind, when a client binds
        // again.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        // Each rebind creates a new scanner and replaces the binder.
        startOpening(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopScanner();
    }

    private void startOpening(Intent intent) {
        Log.d(LOG_TAG, "Bind service");

        opening = true;
        binder = new LocalBinder();

        // The key must be present under this extra, because its room number is also used in the
        // failure result below.
        IxvobexKey ixvobexKey = (IxvobexKey) intent.getParcelableExtra("ixvobex_key");
        deviceScanner = new DeviceScanner(this, ixvobexKey, lockListener);

        if (deviceScanner.isInitialized()) {
            Log.d(LOG_TAG, "Start device scanner");

            // Makes the service started as well as bound, so it lives until stopSelf in
            // finishOpening.
            startService(intent);

            openStartMillis = System.currentTimeMillis();

            deviceScanner.startScan();
        } else {
            Log.e(LOG_TAG, "Device scanner not initialized - bluetooth is not available");
            // Goes through the listener so that missing Bluetooth is broadcast and finished like
            // any other failure.
            lockListener.onFailure(new OpenResult(LockResult.BLUETOOTH_NOT_AVAILABLE, ixvobexKey.getRoomNumber()));
        }
    }

    /**
     * Stops the scan before broadcasting the result, then stops the service.
     */
    private void finishOpening(OpenResult openResult) {
        stopScanner();

        final Intent intent = LockResultIntents.create(openResult.getResult(), openResult.getBatteryLevel(), openResult.getBatteryStatus(), openResult.getRoomNumber());
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        stopSelf();
    }

    private void logOpeningTime() {
        // Reuses openStartMillis to hold the elapsed time, which is then formatted as minutes,
        // seconds and milliseconds; only the success path logs it.
        openStartMillis = System.currentTimeMillis() - openStartMillis;

        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss:SSS");
        String dateString = formatter.format(new Date(openStartMillis));

        Log.d(LOG_TAG, "Opening time: " + dateString);
    }

    private void stopScanner(){
        // Cleared on every unbind and destroy as well as on a result, so isOpening reports false
        // once the scan stops.
        opening = false;
        if (deviceScanner != null) {
            deviceScanner.stopScan();
        }
    }

}
