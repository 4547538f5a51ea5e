package com.telmerex.mobile.sdk.services.nfc.hce;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.telmerex.mobile.sdk.hce.adapter.HceApduHandlerCallback;
import com.telmerex.mobile.sdk.hce.adapter.HceLibCallback;
import com.telmerex.mobile.sdk.hce.adapter.HceLibExchangeServiceInterface;

/**
 * The bound service between the APDU handler (NfcHceHandler, talking to the reader) and the HCE
 * library (NfcConnectivity). The handler passes each reader command with the id and mode of the
 * selected AID and its transaction; the library answers with sendApdu, which goes back to the
 * handler.
 */
public class NfcHceExchange extends Service {
    private final RemoteCallbackList<HceLibCallback> libCallbacks = new RemoteCallbackList<>();
    private final RemoteCallbackList<HceApduHandlerCallback> apduCallbacks = new RemoteCallbackList<>();
    private long currentId;
    private byte currentType;

    private final HceLibExchangeServiceInterface.Stub binder = new HceLibExchangeServiceInterface.Stub() {
        @Override
        public void registerLibCallback(HceLibCallback callback) {
            libCallbacks.register(callback);
        }

        @Override
        public void unregisterLibCallback(HceLibCallback callback) {
            libCallbacks.unregister(callback);
        }

        @Override
        public void registerApduCallback(HceApduHandlerCallback callback) {
            apduCallbacks.register(callback);
        }

        @Override
        public void unregisterApduCallback(HceApduHandlerCallback callback) {
            apduCallbacks.unregister(callback);
        }

        /** A reader command for the id and mode of the selected AID, for the library. */
        @Override
        public boolean processCommand(long id, byte type, String action, byte[] cmdApdu) {
            currentId = id;
            currentType = type;
            int n = libCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    libCallbacks.getBroadcastItem(i).onApduExchanged(id, type, action, cmdApdu);
                } catch (RemoteException ignored) {
                }
            }
            libCallbacks.finishBroadcast();
            return n > 0;
        }

        /** The library's response to the current command, for the reader. */
        @Override
        public void sendApdu(byte[] rspApdu) {
            sendResponse(currentId, currentType, rspApdu);
        }

        @Override
        public void sendResponse(long id, byte type, byte[] rspApdu) {
            int n = apduCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    apduCallbacks.getBroadcastItem(i).onApduReceived(rspApdu);
                } catch (RemoteException ignored) {
                }
            }
            apduCallbacks.finishBroadcast();
            n = libCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    libCallbacks.getBroadcastItem(i).onApduSent(id, type, rspApdu);
                } catch (RemoteException ignored) {
                }
            }
            libCallbacks.finishBroadcast();
        }

        /** The reader left the field. */
        @Override
        public void setServiceState(int state) {
            int n = libCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    libCallbacks.getBroadcastItem(i).onStatusChanged(state);
                } catch (RemoteException ignored) {
                }
            }
            libCallbacks.finishBroadcast();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
