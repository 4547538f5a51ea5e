// Stands in for a BLE broker (the lock's key station) of the brivono TR framework, on Robolectric's
// Bluetooth shadows: it advertises its service, serial number and system code to active scans, and
// on a GATT connection answers the framed, stream-encrypted session the framework runs (start,
// identity, configuration, obtain key and open, clock, memory reads and writes, firmware lines,
// remote programming, host commands, close).
package standin.brivono;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class BrokerDevice {
    static final UUID SERVICE = UUID.fromString("1BC5D5A5-0200-9CA5-E311-770E2068DC76");
    static final UUID TX_STATUS = UUID.fromString("1BC5D5A5-0200-FF97-E211-CE0880D5505D");
    static final UUID COMMAND = UUID.fromString("1BC5D5A5-0200-B99F-E211-CE0840B5DB73");
    static final UUID TX_BUFFER = UUID.fromString("1BC5D5A5-0200-B38B-E211-CE0800F47D87");
    static final UUID RX_BUFFER = UUID.fromString("1BC5D5A5-0200-9CA7-E211-CE086083B399");
    static final UUID CONFIG = UUID.fromString("1BC5D5A5-0200-A786-E411-0FC9E0F8F25B");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final int START = 0x30, IDENTITY = 0x31, CONFIGURATION = 0x32, CLOSE = 0x35,
            REMOTE_PROGRAM = 0x36, READ_MEMORY = 0x40, WRITE_MEMORY = 0x44, WRITE_RTC = 0x49,
            OBTAIN_KEY = 0x4A, AUTHORIZE = 0x4B, EXECUTE = 0x4C, HOST = 0x4F, VERIFY_CODE = 0x58,
            FIRMWARE_LINE = 0x59, GET_VERSION = 0x66, EVENT_KEY = 0x86;
    private static final int STATUS_AUTHORIZATION_INVALID = 0x42, STATUS_LOCKOUT = 0x41, STATUS_TIME_INVALID = 0x4B,
            STATUS_UNKNOWN = 0xFF;
    static final long RTC_BASE = 946684800000L;

    private final long serialNumber;
    private long systemCode;
    private final byte[] configKey;
    private final int rssi;
    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<Long, byte[]> memory = new HashMap<>();
    private final Map<Integer, int[]> versions = new HashMap<>();

    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic txBuffer;

    // Session
    private byte[] incoming;
    private int incomingMask;
    private byte[] kpin;
    private byte[] key;
    private byte[] state;
    private boolean encrypted;
    private int sessions;

    // What the broker did, for the caller to look at
    private boolean lockedOut;
    /**
     * The clock takes the host's time once and then stands still until WRITE_RTC or setClock sets
     * it, where a real broker's clock keeps running between sessions.
     */
    private long rtcMillis = System.currentTimeMillis();
    private int opens;
    private final List<byte[]> firmwareLines = new ArrayList<>();
    private final List<byte[]> pendingFirmware = new ArrayList<>();
    private final List<byte[]> hostCommands = new ArrayList<>();
    private byte[] remoteProgram;

    /**
     * @param configKey the system's configuration key: bytes 8 to 23 of the phones' type 1 cookie,
     *                  under which the phone sends its kpin
     */
    public BrokerDevice(String address, long serialNumber, long systemCode, byte[] configKey, int rssi) {
        this.serialNumber = serialNumber;
        this.systemCode = systemCode;
        this.configKey = configKey;
        this.rssi = rssi;
        this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(serialNumber + "." + String.format("%08X", systemCode));
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
        // Lock calibration: tx power, advertising rate, config bits, iBeacon major and minor.
        memory.put(0xFFFF003AL, new byte[]{80, 3, 4, 1, 0, 2, 0});
        final byte[] iBeacon = new byte[17];
        System.arraycopy(Arrays.copyOf(configKey, 16), 0, iBeacon, 0, 16);
        iBeacon[16] = -59;
        memory.put(0xFFFF005EL, iBeacon);
        memory.put(0xCCL, new byte[]{(byte) serialNumber, (byte) (serialNumber >> 8), 0, 0});
        // Test stamp: 2021-06-15 10:20:30, BCD from the third byte.
        memory.put(0x9CL, new byte[]{0, 0, 0x21, 0x06, 0x15, 0x10, 0x20, 0x30, 0});
        memory.put(0x1300L, new byte[]{(byte) 0xC0, (byte) 0xFF, (byte) 0xEE, 0, 0x50, 0x01});
        memory.put(0x1306L, new byte[]{(byte) 0xC0, (byte) 0xFF, (byte) 0xEE, 0, 0x50, 0x02});
        for (int component = 0; component < 4; component++) {
            versions.put(component, new int[]{2, 5});
        }
    }

    // region Advertising

    /** The advertisement: flags, the broker service A7FE, a status record and the name. */
    byte[] advertisement() {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        out.write(new byte[]{3, 0x03, (byte) 0xA7, (byte) 0xFE}, 0, 4);
        // Company id (its second byte is read as the data version), then one status record:
        // format 1, serial number, mode, flags.
        final byte[] mfg = {(byte) 0xFF, 0x01, 0x01,
                (byte) (serialNumber >> 24), (byte) (serialNumber >> 16), (byte) (serialNumber >> 8), (byte) serialNumber,
                0x00, 0x00};
        out.write(mfg.length + 1);
        out.write(0xFF);
        out.write(mfg, 0, mfg.length);
        final byte[] name = device.getName().getBytes(StandardCharsets.US_ASCII);
        out.write(name.length + 1);
        out.write(0x09);
        out.write(name, 0, name.length);
        return out.toByteArray();
    }

    /** Sends one advertisement to the active scans whose filters it passes. */
    public void advertise() {
        final ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), rssi,
                SystemClock.elapsedRealtimeNanos());
        final ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        for (final ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(scanner.getActiveScans())) {
            boolean passes = scan.scanFilters().isEmpty();
            for (final ScanFilter filter : scan.scanFilters()) {
                passes |= filter.matches(result);
            }
            if (passes && scan.scanCallback() != null) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    // endregion

    // region GATT

    private void onNewGattConnection(BluetoothGatt newGatt) {
        gatt = newGatt;
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        txBuffer = characteristic(service, TX_BUFFER, true);
        characteristic(service, TX_STATUS, true);
        characteristic(service, COMMAND, false);
        characteristic(service, RX_BUFFER, false);
        characteristic(service, CONFIG, false);
        for (final BluetoothGattCharacteristic c : service.getCharacteristics()) {
            shadow.allowCharacteristicNotification(c);
        }
        shadow.addDiscoverableService(service);
        // The reported signal strength is the fixed value given to the constructor, where a real
        // radio link's strength varies from reading to reading.
        shadow.setRssi(rssi);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt g, int value, int status) {
                app.onReadRemoteRssi(g, value, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                final byte[] value = c.getValue().clone();
                app.onCharacteristicWrite(g, c, status);
                if (RX_BUFFER.equals(c.getUuid())) {
                    main.post(() -> receivePacket(value));
                }
            }
        });
        incoming = null;
        incomingMask = 0;
        encrypted = false;
        sessions++;
        // The link comes up a moment later, as over the air.
        main.post(gatt::connect);
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid, boolean notify) {
        final BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | (notify ? BluetoothGattCharacteristic.PROPERTY_NOTIFY : 0),
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
        if (notify) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
        }
        service.addCharacteristic(c);
        return c;
    }

    /** Packets: length (12 bits), index (4 bits), then up to 18 bytes of the frame. */
    private void receivePacket(byte[] packet) {
        final int length = (packet[0] & 0xFF) | ((packet[1] & 0x0F) << 8);
        final int index = (packet[1] & 0xF0) >> 4;
        if (incoming == null || incoming.length != length) {
            incoming = new byte[length];
            incomingMask = 0;
        }
        System.arraycopy(packet, 2, incoming, index * 18, packet.length - 2);
        incomingMask |= 1 << index;
        final int packets = (length + 17) / 18;
        if (incomingMask == (1 << packets) - 1) {
            final byte[] frame = incoming;
            incoming = null;
            incomingMask = 0;
            onFrame(frame);
        }
    }

    private void sendFrame(byte[] frame) {
        final int packets = (frame.length + 17) / 18;
        for (int i = 0; i < packets; i++) {
            final int start = i * 18;
            final int n = Math.min(18, frame.length - start);
            final byte[] packet = new byte[n + 2];
            packet[0] = (byte) frame.length;
            packet[1] = (byte) (((frame.length >> 8) & 0x0F) | (i << 4));
            System.arraycopy(frame, start, packet, 2, n);
            txBuffer.setValue(packet);
            app.onCharacteristicChanged(gatt, txBuffer);
        }
    }

    // endregion

    // region Session

    private void onFrame(byte[] frame) {
        try {
            byte[] command = frame;
            if (encrypted && !(frame.length == 1 && (frame[0] & 0xFF) == EXECUTE && authorized)) {
                command = decrypt(frame);
            }
            final byte[] reply = answer(command);
            if (reply != null) {
                sendFrame(encrypted ? encrypt(reply) : reply);
            }
            if (after != null) {
                after.run();
                after = null;
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean authorized;
    private Runnable after;

    private byte[] answer(byte[] c) throws Exception {
        final int id = c[0] & 0xFF;
        switch (id) {
            case START: {
                authorized = false;
                if ((c[1] & 0xFF) != 6 || c.length < 2 + 16 + 18) {
                    return new byte[]{(byte) id, (byte) STATUS_UNKNOWN};
                }
                kpin = aesDecrypt(configKey, Arrays.copyOfRange(c, 2, 18));
                key = xor(kpin, "Enc Key1Enc Key2".getBytes(StandardCharsets.ISO_8859_1));
                final byte[] challenge = Arrays.copyOf(sha256((serialNumber + ":" + sessions).getBytes(StandardCharsets.UTF_8)), 16);
                state = challenge.clone();
                final byte[] reply = new byte[50];
                reply[0] = (byte) id;
                reply[4] = 5;
                be(reply, 5, serialNumber, 4);
                be(reply, 9, systemCode, 4);
                be(reply, 13, 1, 2);
                be(reply, 15, 2, 2);
                le(reply, 17, rtcMillis, 6);
                System.arraycopy(rtcBytes(rtcMillis), 0, reply, 23 + 7, 4);
                System.arraycopy(challenge, 0, reply, 34, 16);
                after = () -> encrypted = true;
                return reply;
            }
            case IDENTITY:
                return new byte[]{(byte) id, 0};
            case CONFIGURATION:
                // The counter block of a 16-byte kpin is the kpin, whatever the counter.
                return new byte[]{(byte) id, 0, 0, 0, 0, 1};
            case OBTAIN_KEY:
                return new byte[]{(byte) id, 0};
            case AUTHORIZE: {
                final long cookieSerial = c.length >= 9 ? readBe(c, 1 + 4, 4) : -1;
                if (lockedOut) {
                    return new byte[]{(byte) id, (byte) STATUS_LOCKOUT};
                }
                // A key device permission names this broker's serial number, a key owner permission
                // its system code.
                final int type = c.length > 3 ? c[3] & 0xFF : -1;
                if (!(type == 52 && cookieSerial == serialNumber) && !(type == 51 && cookieSerial == systemCode)) {
                    return new byte[]{(byte) id, (byte) STATUS_AUTHORIZATION_INVALID};
                }
                authorized = true;
                return new byte[]{(byte) id, 0};
            }
            case EXECUTE: {
                opens++;
                encrypted = false;
                final byte[] reply = new byte[12];
                reply[0] = (byte) id;
                le(reply, 2, rtcMillis, 6);
                System.arraycopy(rtcBytes(rtcMillis), 0, reply, 8, 4);
                return reply;
            }
            case CLOSE:
                authorized = false;
                if (!pendingFirmware.isEmpty()) {
                    // The image is installed on the restart after the session: its first line
                    // names the component and the version it brings.
                    final byte[] header = pendingFirmware.get(0);
                    versions.put(header[0] & 0xFF, new int[]{header[1] & 0xFF, header[2] & 0xFF});
                    pendingFirmware.clear();
                }
                return new byte[]{(byte) id, 0};
            case VERIFY_CODE:
                return new byte[]{(byte) id, 0};
            case WRITE_RTC: {
                // A clock cookie from the server carries its MAC (made with the phone's kpin); a
                // clock the phone writes itself carries none.
                final byte[] mac = Arrays.copyOfRange(c, 8, 24);
                if (!Arrays.equals(mac, new byte[16])
                        && !Arrays.equals(mac, Arrays.copyOf(sha256(concat(kpin, Arrays.copyOf(c, 8))), 16))) {
                    return new byte[]{(byte) id, (byte) STATUS_TIME_INVALID};
                }
                rtcMillis = RTC_BASE + readLe(c, 4, 2) * 86400000L + readLe(c, 2, 2) * 3750L;
                return new byte[]{(byte) id, 0};
            }
            case READ_MEMORY: {
                final long address = readBe(c, 1, 4);
                final int size = (int) readBe(c, 5, 2);
                final byte[] stored = memory.get(address);
                final byte[] reply = new byte[1 + size];
                reply[0] = (byte) id;
                if (stored != null) {
                    System.arraycopy(stored, 0, reply, 1, Math.min(size, stored.length));
                }
                return reply;
            }
            case WRITE_MEMORY: {
                final long address = readBe(c, 1, 4);
                final int size = (int) readBe(c, 5, 2);
                memory.put(address, Arrays.copyOfRange(c, 7, 7 + size));
                return new byte[]{(byte) id, 0};
            }
            case GET_VERSION: {
                final int[] version = versions.get(c[1] & 0xFF);
                final byte[] text = (version[0] + "." + version[1]).getBytes(StandardCharsets.US_ASCII);
                final byte[] reply = new byte[4 + text.length];
                reply[0] = (byte) id;
                reply[2] = (byte) version[0];
                reply[3] = (byte) version[1];
                System.arraycopy(text, 0, reply, 4, text.length);
                return reply;
            }
            case EVENT_KEY: {
                final byte[] reply = new byte[18];
                reply[0] = (byte) id;
                System.arraycopy(sha256(concat(configKey, be4(serialNumber))), 0, reply, 2, 16);
                return reply;
            }
            case FIRMWARE_LINE:
                firmwareLines.add(Arrays.copyOfRange(c, 1, c.length));
                pendingFirmware.add(Arrays.copyOfRange(c, 1, c.length));
                return new byte[]{(byte) id, 0};
            case REMOTE_PROGRAM:
                // The owner's key (a cookie record) moves the broker to the system code it carries.
                remoteProgram = Arrays.copyOfRange(c, 1, c.length);
                if (remoteProgram.length >= 8) {
                    systemCode = readBe(remoteProgram, 4, 4);
                }
                return new byte[]{(byte) id, 0};
            case HOST: {
                // A host command is answered with its own bytes in reverse order.
                final byte[] frame = Arrays.copyOfRange(c, 1, c.length);
                hostCommands.add(frame);
                final byte[] reply = new byte[2 + frame.length];
                reply[0] = (byte) id;
                for (int i = 0; i < frame.length; i++) {
                    reply[2 + i] = frame[frame.length - 1 - i];
                }
                return reply;
            }
            default:
                return new byte[]{(byte) id, (byte) STATUS_UNKNOWN};
        }
    }

    // endregion

    // region What the broker holds

    public void setLockedOut(boolean lockedOut) {
        this.lockedOut = lockedOut;
    }

    public int getOpens() {
        return opens;
    }

    /** The version (major, minor) of the component (0 hardware, 1 main controller, 2 and 3 SOC). */
    public int[] getVersion(int component) {
        return versions.get(component);
    }

    public long getSystemCode() {
        return systemCode;
    }

    public long getClock() {
        return rtcMillis;
    }

    public void setClock(long millis) {
        rtcMillis = millis;
    }

    public List<byte[]> getFirmwareLines() {
        return firmwareLines;
    }

    public List<byte[]> getHostCommands() {
        return hostCommands;
    }

    public byte[] getRemoteProgram() {
        return remoteProgram;
    }

    // endregion

    // region Crypto and bytes

    /** The stream cipher of the session: AES of the state, the cipher text fed back. */
    private byte[] encrypt(byte[] plain) throws Exception {
        final byte[] out = new byte[plain.length];
        for (int block = 0; block * 8 < plain.length || block == 0; block++) {
            final byte[] round = aesBlock(key, state);
            for (int b = 0; b < 8; b++) {
                final int i = block * 8 + b;
                state[b] = round[b + 8];
                if (i < plain.length) {
                    out[i] = (byte) (plain[i] ^ round[b]);
                    state[b + 8] = out[i];
                } else {
                    state[b + 8] = 0;
                }
            }
        }
        return out;
    }

    private byte[] decrypt(byte[] cipher) throws Exception {
        final byte[] out = new byte[cipher.length];
        for (int block = 0; block * 8 < cipher.length || block == 0; block++) {
            final byte[] round = aesBlock(key, state);
            for (int b = 0; b < 8; b++) {
                final int i = block * 8 + b;
                byte c = 0;
                if (i < cipher.length) {
                    c = cipher[i];
                    out[i] = (byte) (round[b] ^ c);
                }
                state[b] = round[b + 8];
                state[b + 8] = c;
            }
        }
        return out;
    }

    private static byte[] aesBlock(byte[] key, byte[] block) throws Exception {
        final Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(block);
    }

    private static byte[] aesDecrypt(byte[] key, byte[] block) throws Exception {
        final Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return cipher.doFinal(block);
    }

    private static byte[] sha256(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    private static byte[] xor(byte[] a, byte[] b) {
        final byte[] out = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            out[i] = (byte) (a[i] ^ b[i % b.length]);
        }
        return out;
    }

    private static void be(byte[] data, int offset, long value, int size) {
        for (int i = 0; i < size; i++) {
            data[offset + i] = (byte) (value >> (8 * (size - 1 - i)));
        }
    }

    private static void le(byte[] data, int offset, long value, int size) {
        for (int i = 0; i < size; i++) {
            data[offset + i] = (byte) (value >> (8 * i));
        }
    }

    private static long readLe(byte[] data, int offset, int size) {
        long value = 0;
        for (int i = size - 1; i >= 0; i--) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }

    private static byte[] be4(long value) {
        final byte[] out = new byte[4];
        be(out, 0, value, 4);
        return out;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        final byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    private static long readBe(byte[] data, int offset, int size) {
        long value = 0;
        for (int i = 0; i < size; i++) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }

    /** The broker clock: 16 ticks a minute and days since 2000-01-01, little-endian. */
    private static byte[] rtcBytes(long millis) {
        final long base = RTC_BASE;
        final long days = (millis - base) / 86400000L;
        final long ticks = (millis - base) % 86400000L / 3750L;
        final byte[] out = new byte[4];
        le(out, 0, ticks, 2);
        le(out, 2, days, 2);
        return out;
    }

    // endregion
}
