/*
 * Tests Alv2Service by way of Alv2ServiceStart, against a BleLock whose replies are computed from
 * each write. Keys are inserted straight into the alv2_key table. Each startAuth or startRecv
 * leaves a started-service intent, which run() hands to a freshly built Alv2Service. The outcome
 * of every command is read from the most recent ACTION_RESULT broadcast.
 */
package com.zallania.alv2core.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import com.zallania.alv2core.data.Alv2KeyDatabase;

import java.io.ByteArrayOutputStream;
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
public class Alv2ServiceTest {

    /**
     * A 32-character serial is accepted, while "1234" is refused with an IllegalArgumentException
     * that mentions SerialKey.
     */
    private static final String SERIAL = "00112233445566778899AABBCCDDEEFF";
    private static final byte[] BASIC = {0x11, 0x22, 0x33, 0x44};
    /**
     * The first part is BASIC, and the lock hands out all five parts, the empty one included, when
     * a key is requested.
     */
    private static final byte[][] PARTS = {BASIC, {0x01}, {0x02}, {}, {0x7f, 0x7e}};

    private final Application app = RuntimeEnvironment.getApplication();
    private BleLock lock;

    @Before
    public void setUp() {
        // The lock of room 305 opens for its own basic key part and hands that key out on request.
        lock = new BleLock("E8:00:00:03:05:01", Alv2Service.SERVICE_UUID, Alv2Service.WRITE_UUID, Alv2Service.NOTIFY_UUID,
                written -> {
                    // A write starting with 0x02 is a key request. The reply is 0x02, then 0, then
                    // each part prefixed by its length, so BASIC becomes 04 11 22 33 44 and the
                    // empty part a lone 00. Any other write is treated as an auth frame.
                    if (written[0] == 0x02) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        out.write(0x02);
                        out.write(0);
                        for (byte[] part : PARTS) {
                            out.write(part.length);
                            out.write(part, 0, part.length);
                        }
                        return out.toByteArray();
                    }
                    // An auth frame holds the basic part's length at byte 9 and its bytes from
                    // byte 10. For a 4-byte basic that is bytes 10 to 13, and the reply is 0x01
                    // followed by 0 on a match or 1 otherwise.
                    byte[] basic = Arrays.copyOfRange(written, 10, 10 + written[9]);
                    return new byte[]{0x01, (byte) (Arrays.equals(basic, BASIC) ? 0 : 1)};
                });
        lock.powerOn();
    }

    @Test
    public void sendsTheStoredKeyToTheLock() throws Exception {
        store(305, BASIC);
        new Alv2ServiceStart(app, SERIAL).startAuth(305, -80, -70, 5000);
        run();

        byte[] frame = lock.written().get(0);
        assertEquals(0x01, frame[0]);
        // The room id travels big-endian in bytes 7 and 8. For example, 305 is 0x0131, so byte 7
        // is 0x01 and byte 8 is 0x31.
        assertEquals(305, frame[8] & 0xff | (frame[7] & 0xff) << 8);
        assertEquals(Alv2Service.RESULT_OK, lastResult());
    }

    @Test
    public void receivedKeyIsStoredAndAnUnknownRoomHasNoKey() throws Exception {
        Alv2ServiceStart start = new Alv2ServiceStart(app, SERIAL);
        start.startAuth(305, -80, -70, 5000);
        run();
        // Nothing is stored for room 305 yet, so authentication ends in RESULT_NO_KEY before any
        // key has been received.
        assertEquals(Alv2Service.RESULT_NO_KEY, lastResult());

        start.startRecv(305, -80, 5000);
        run();
        assertEquals(Alv2Service.RESULT_OK, lastResult());

        start.startAuth(305, -80, -70, 5000);
        run();
        assertEquals(Alv2Service.RESULT_OK, lastResult());
        List<byte[]> written = lock.written();
        byte[] auth = written.get(written.size() - 1);
        // After the receive, the auth frame carries BASIC at bytes 10 to 13. That shows the basic
        // part taken from the lock's reply was stored and used.
        assertArrayEquals(BASIC, Arrays.copyOfRange(auth, 10, 14));
    }

    @Test
    public void lockRejectsAnotherKeyAndBadSerialIsRefused() throws Exception {
        // The lock replies 1 to this basic part, and that reply becomes RESULT_REJECTED.
        store(305, new byte[]{9, 9, 9, 9});
        new Alv2ServiceStart(app, SERIAL).startAuth(305, -80, -70, 5000);
        run();
        assertEquals(Alv2Service.RESULT_REJECTED, lastResult());
        try {
            new Alv2ServiceStart(app, "1234");
            fail("serial accepted");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("SerialKey"));
        }
    }

    /**
     * Writes a key row directly, with _id as the room id, the basic part and a one-byte pos value.
     */
    private void store(long roomId, byte[] basic) {
        ContentValues values = new ContentValues();
        values.put("_id", roomId);
        values.put("basic", basic);
        values.put("pos", new byte[]{0x7f});
        Alv2KeyDatabase database = new Alv2KeyDatabase(app);
        database.getWritableDatabase().insert("alv2_key", null, values);
        database.close();
    }

    /** Plays the system's part: the started service gets the command. */
    private void run() {
        // getNextStartedService removes the oldest pending start from the queue, so each start
        // call has to be followed by exactly one run().
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals(Alv2Service.class.getName(), command.getComponent().getClassName());
        Robolectric.buildService(Alv2Service.class, command).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The newest broadcast has to be the result. A missing result extra reads as -1.
     */
    private int lastResult() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent result = sent.get(sent.size() - 1);
        assertEquals(Alv2Service.ACTION_RESULT, result.getAction());
        return result.getIntExtra(Alv2Service.EXT_RESULT, -1);
    }
}
