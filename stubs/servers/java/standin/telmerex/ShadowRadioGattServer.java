// Stand-in for the Bluetooth radio behind the phone's GATT server: notifications the phone sends
// reach the connected reader, and the reader can find the server the phone opened (Robolectric
// shadow, test side).
package standin.telmerex;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothStatusCodes;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBluetoothGattServer;

import java.util.concurrent.LinkedBlockingQueue;

@Implements(BluetoothGattServer.class)
public class ShadowRadioGattServer extends ShadowBluetoothGattServer {
    static volatile BluetoothGattServer current;
    static final LinkedBlockingQueue<byte[]> notified = new LinkedBlockingQueue<>();

    @RealObject
    private BluetoothGattServer server;

    @Override
    @Implementation
    protected boolean addService(BluetoothGattService service) {
        current = server;
        return super.addService(service);
    }

    @Implementation
    protected int notifyCharacteristicChanged(BluetoothDevice device, BluetoothGattCharacteristic characteristic,
                                              boolean confirm, byte[] value) {
        if (!isConnectedToDevice(device))
            return BluetoothStatusCodes.ERROR_DEVICE_NOT_CONNECTED;
        // Characteristic and confirm are ignored and the value only queued; Android sends it to
        // the device as a notification, or with confirm an indication.
        notified.add(value.clone());
        return BluetoothStatusCodes.SUCCESS;
    }

    @Resetter
    public static void resetRadio() {
        current = null;
        notified.clear();
    }
}
