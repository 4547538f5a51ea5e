// Stand-in for the NFC field of a lock reader: it selects the phone's key AID on the card-emulation
// service and carries command APDUs to it; answers are taken where the service sends them.
package standin.telmerex;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.telmerex.mobile.sdk.hce.adapter.HceApduHandlerCallback;
import com.telmerex.mobile.sdk.hce.adapter.HceLibExchangeServiceInterface;
import com.telmerex.mobile.sdk.services.nfc.hce.NfcHceExchange;
import com.telmerex.mobile.sdk.services.nfc.hce.NfcHceHandler;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.Arrays;

public final class HceField implements LockReader.Link {
    private static final byte[] AID_PREFIX = {(byte) 0xA0, 0x00, 0x00, 0x03, 0x57, 0x00, 0x07};
    private final NfcHceHandler handler;
    private byte[] answer;

    /** Makes the exchange service bindable, as the system would, and starts the APDU service. */
    public static IBinder installExchange(Context context) {
        NfcHceExchange exchange = Robolectric.buildService(NfcHceExchange.class).create().get();
        Intent intent = new Intent(context, NfcHceExchange.class);
        IBinder binder = exchange.onBind(intent);
        Shadows.shadowOf((android.app.Application) context.getApplicationContext())
                .setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(context, NfcHceExchange.class), binder);
        return binder;
    }

    public HceField(IBinder exchange) throws Exception {
        HceLibExchangeServiceInterface.Stub.asInterface(exchange).registerApduCallback(new HceApduHandlerCallback.Stub() {
            @Override
            public void onStatusMessage(String status) {
            }

            @Override
            public void onApduReceived(byte[] rspApdu) {
                answer = rspApdu;
            }
        });
        handler = Robolectric.buildService(NfcHceHandler.class).create().get();
    }

    /**
     * Selects the AID of the id (4 bytes) and addressing mode (1 = mobile app id), as the NFC
     * controller does: only an AID the phone registered reaches its service.
     */
    public byte[] select(long id, int mode) {
        byte[] aid = Arrays.copyOf(AID_PREFIX, 16);
        for (int i = 0; i < 4; i++)
            aid[7 + i] = (byte) (id >> (8 * (3 - i)));
        aid[11] = (byte) mode;
        StringBuilder hex = new StringBuilder();
        for (byte b : aid)
            hex.append(String.format("%02X", b));
        if (!ShadowAidRouting.routes(new ComponentName(handler, NfcHceHandler.class), hex.toString()))
            return new byte[]{0x6A, (byte) 0x82};
        byte[] apdu = new byte[5 + aid.length];
        apdu[1] = (byte) 0xA4;
        apdu[2] = 0x04;
        apdu[4] = (byte) aid.length;
        System.arraycopy(aid, 0, apdu, 5, aid.length);
        return handler.processCommandApdu(apdu, null);
    }

    @Override
    public byte[] exchange(byte[] frame) {
        answer = null;
        byte[] direct = handler.processCommandApdu(frame, null);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // A null from processCommandApdu means the service answers later, as with HostApduService;
        // here that later answer is taken only from what the callback got while the main looper
        // was idled, and stays null if nothing came.
        return direct != null ? direct : answer;
    }

    public void leave() {
        handler.onDeactivated(android.nfc.cardemulation.HostApduService.DEACTIVATION_LINK_LOSS);
    }
}
