/*
 * Relays APDUs between the card-emulation handler and the HCE library, which both register
 * callbacks through the binder. A command goes to every library callback and leaves its id and
 * mode in currentId and currentType. A response goes to every handler callback and is then echoed
 * to the library with its id and mode. The callback lists are copy-on-write, so binder threads can
 * register or unregister while another thread iterates them. A RemoteException from one callback
 * is dropped, and the remaining callbacks still get the call.
 */
package com.telmerex.mobile.sdk.services.nfc.hce;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.telmerex.mobile.sdk.hce.adapter.HceApduHandlerCallback;
import com.telmerex.mobile.sdk.hce.adapter.HceLibCallback;
import com.telmerex.mobile.sdk.hce.adapter.HceLibExchangeServiceInterface;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The bound service between the APDU handler (NfcHceHandler, talking to the reader) and the HCE
 * library (NfcConnectivity). The handler passes each reader command with the id and mode of the
 * selected AID and its transaction; the library answers with sendApdu, which goes back to the
 * handler.
 */
public class NfcHceExchange extends Service {
    private final List<HceLibCallback> libCallbacks = new CopyOnWriteArrayList<>();
    private final List<HceApduHandlerCallback> apduCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Id and mode of the last command. sendApdu uses them to tag a response that arrives without
     * them, and each newer command overwrites them.
     */
    private long currentId;
    private byte currentType;

    private final HceLibExchangeServiceInterface.Stub binder = new HceLibExchangeServiceInterface.Stub() {
        @Override
        public void registerLibCallback(HceLibCallback callback) {
            libCallbacks.add(callback);
        }

        @Override
        public void unregisterLibCallback(HceLibCallback callback) {
            libCallbacks.remove(callback);
        }

        @Override
        public void registerApduCallback(HceApduHandlerCallback callback) {
            apduCallbacks.add(callback);
        }

        @Override
        public void unregisterApduCallback(HceApduHandlerCallback callback) {
            apduCallbacks.remove(callback);
        }

        /** A reader command for the id and mode of the selected AID, for the library. */
        @Override
        public boolean processCommand(long id, byte type, String action, byte[] cmdApdu) {
            currentId = id;
            currentType = type;
            for (HceLibCallback item : libCallbacks) {
                try {
                    item.onApduExchanged(id, type, action, cmdApdu);
                } catch (RemoteException ignored) {
                }
            }
            // True means at least one library callback is registered, not that any callback
            // received the command. On true the handler waits for an asynchronous reply instead of
            // answering at once.
            return !libCallbacks.isEmpty();
        }

        /** The library's response to the current command, for the reader. */
        @Override
        public void sendApdu(byte[] rspApdu) {
            sendResponse(currentId, currentType, rspApdu);
        }

        @Override
        public void sendResponse(long id, byte type, byte[] rspApdu) {
            for (HceApduHandlerCallback item : apduCallbacks) {
                try {
                    // Handler callbacks get only the response bytes, which the handler then sends
                    // to the reader.
                    item.onApduReceived(rspApdu);
                } catch (RemoteException ignored) {
                }
            }
            for (HceLibCallback item : libCallbacks) {
                try {
                    // The echo tells the library which response went out for which id and mode.
                    item.onApduSent(id, type, rspApdu);
                } catch (RemoteException ignored) {
                }
            }
        }

        /** The reader left the field. */
        @Override
        public void setServiceState(int state) {
            for (HceLibCallback item : libCallbacks) {
                try {
                    // The handler passes its deactivation reason here, so the library receives
                    // that reason as the state.
                    item.onStatusChanged(state);
                } catch (RemoteException ignored) {
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
