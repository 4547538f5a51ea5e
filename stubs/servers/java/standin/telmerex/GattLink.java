// Stand-in for a lock reader's BLE radio in the central role: it finds the phone's advertised key
// service, connects to the phone's GATT server and writes commands, taking the notified answers.
package standin.telmerex;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.ParcelUuid;

import com.telmerex.mobile.sdk.internal.reader.ble.adapter.BleLibrary;

import org.robolectric.Shadows;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class GattLink implements LockReader.Link {
    private final BluetoothDevice reader;
    private final BluetoothGattCharacteristic command;
    private int requestId;

    /** Connects to the phone advertising the key service of this id; null when none does. */
    public static GattLink connect(Context context, long id) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        UUID found = null;
        if (adapter.getBluetoothLeAdvertiser() != null && Shadows.shadowOf(adapter.getBluetoothLeAdvertiser()).getLastAdvertisingData() != null)
            for (ParcelUuid uuid : Shadows.shadowOf(adapter.getBluetoothLeAdvertiser()).getLastAdvertisingData().getServiceUuids())
                if (uuid.getUuid().getLeastSignificantBits() == id)
                    found = uuid.getUuid();
        if (found == null || ShadowRadioGattServer.current == null || ShadowRadioGattServer.current.getService(found) == null)
            return null;
        // Every reader here connects with the same fixed device address, whereas each real central
        // has its own.
        return new GattLink(adapter.getRemoteDevice("00:11:22:33:44:55"), found);
    }

    private GattLink(BluetoothDevice reader, UUID service) {
        this.reader = reader;
        Shadows.shadowOf(ShadowRadioGattServer.current).notifyConnection(reader);
        command = ShadowRadioGattServer.current.getService(service).getCharacteristic(BleLibrary.COMMAND);
    }

    @Override
    public byte[] exchange(byte[] frame) throws Exception {
        ShadowRadioGattServer.notified.clear();
        Shadows.shadowOf(ShadowRadioGattServer.current)
                .notifyOnCharacteristicWriteRequest(reader, ++requestId, command, false, true, 0, frame);
        return ShadowRadioGattServer.notified.poll(5, TimeUnit.SECONDS);
    }

    public void leave() {
        Shadows.shadowOf(ShadowRadioGattServer.current).notifyDisconnection(reader);
    }
}
