/*
 * Answers a SELECT by AID itself and forwards every other command to NfcHceExchange. Each
 * forwarded command is tagged with the id and mode taken from the selected AID and with a fresh
 * transaction id. The exchange is bound in onCreate and is held only while it is connected and
 * registered. Without the exchange, or without a selection, a command gets NOT_FOUND. A forwarded
 * command returns null, so the platform waits for the response that the exchange later hands to
 * apduCallback; deactivation clears the selection and tells the exchange.
 */
package com.telmerex.mobile.sdk.services.nfc.hce;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.telmerex.mobile.sdk.hce.adapter.HceApduHandlerCallback;
import com.telmerex.mobile.sdk.hce.adapter.HceLibExchangeServiceInterface;

import java.util.Arrays;

/**
 * The card-emulation service a reader talks to. It answers the SELECT of an AID
 * A0000003570007 + 4-byte id + mode byte + 4 zero bytes itself and hands every later command, with that id and
 * mode, to NfcHceExchange; the library's answer comes back asynchronously.
 */
public class NfcHceHandler extends HostApduService {
    private static final byte[] AID_PREFIX = {(byte) 0xA0, 0x00, 0x00, 0x03, 0x57, 0x00, 0x07};
    private static final byte[] OK = {(byte) 0x90, 0x00};
    private static final byte[] NOT_FOUND = {0x6A, (byte) 0x82};

    private HceLibExchangeServiceInterface exchange;
    /**
     * -1 marks "no selection". A parsed id is four unsigned bytes, at most 0xFFFFFFFF, so it can
     * never equal -1.
     */
    private long selectedId = -1;
    private byte selectedMode;
    private String transactionId;

    private final HceApduHandlerCallback.Stub apduCallback = new HceApduHandlerCallback.Stub() {
        @Override
        public void onStatusMessage(String status) {
        }

        @Override
        public void onApduReceived(byte[] rspApdu) {
            sendResponseApdu(rspApdu);
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            exchange = HceLibExchangeServiceInterface.Stub.asInterface(service);
            try {
                exchange.registerApduCallback(apduCallback);
            } catch (RemoteException e) {
                // A failed registration drops the exchange, because responses would have no way
                // back.
                exchange = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            exchange = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        bindService(new Intent(this, NfcHceExchange.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        unbindService(connection);
        super.onDestroy();
    }

    @Override
    public byte[] processCommandApdu(byte[] apdu, Bundle extras) {
        // Matches a SELECT by name: INS A4 with P1 04, and at least five bytes so the Lc length at
        // index 4 exists.
        if (apdu.length >= 5 && apdu[1] == (byte) 0xA4 && apdu[2] == 0x04) {
            int length = apdu[4] & 0xFF;
            // The length is clipped to the bytes actually present, so a short APDU yields a short
            // AID that fails the next check.
            byte[] aid = Arrays.copyOfRange(apdu, 5, Math.min(apdu.length, 5 + length));
            // A SELECT of any other AID returns here and leaves an earlier selection in place.
            if (aid.length != 16 || !Arrays.equals(Arrays.copyOf(aid, 7), AID_PREFIX))
                return NOT_FOUND;
            long id = 0;
            // Bytes 7 to 10 form a big-endian id. For example, 00 00 01 2C gives 0, then 0, then
            // 1, then 256 + 44 = 300.
            for (int i = 7; i < 11; i++)
                id = (id << 8) | (aid[i] & 0xFF);
            selectedId = id;
            selectedMode = aid[11];
            // Each SELECT starts a new transaction, which is passed as the action of every later
            // command.
            transactionId = java.util.UUID.randomUUID().toString();
            return OK;
        }
        if (selectedId < 0 || exchange == null)
            return NOT_FOUND;
        try {
            return exchange.processCommand(selectedId, selectedMode, transactionId, apdu) ? null : NOT_FOUND;
        } catch (RemoteException e) {
            return NOT_FOUND;
        }
    }

    @Override
    public void onDeactivated(int reason) {
        // Later commands get NOT_FOUND until the reader selects again.
        selectedId = -1;
        if (exchange != null) {
            try {
                exchange.setServiceState(reason);
            } catch (RemoteException ignored) {
            }
        }
    }
}
