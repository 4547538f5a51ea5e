/*
 * Static helpers that reject malformed command data with CommandException code 1 or 2, and that
 * compute or check 8-byte MACs through an AuthSession.
 */
package com.telmerex.mobile.sdk.apdu.command;

import com.telmerex.mobile.sdk.connection.CommandException;

import java.io.ByteArrayOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

class CommandChecks {
    CommandChecks() {
    }

    static void checkEqual(int value, int expected) throws CommandException {
        if (value != expected) {
            throw new CommandException((byte) 1);
        }
    }

    /**
     * Rounds length up to the next multiple of 16 before comparing, so 20 becomes 32 while 32 and
     * 0 stay as they are.
     */
    static void checkPaddedLength(int length, int expected) throws CommandException {
        int remainder = length % 16;
        if (remainder > 0) {
            length += 16 - remainder;
        }
        checkEqual(length, expected);
    }

    /**
     * Value must lie in [min, max] and be exactly one less than actualLength, so value 5 needs
     * length 6; both failures use code 2.
     */
    static void checkRange(int min, int max, int value, int actualLength) throws CommandException {
        if (value < min || value > max) {
            throw new CommandException((byte) 2);
        }
        if (value + 1 != actualLength) {
            throw new CommandException((byte) 2);
        }
    }

    static void checkSequence(int expected, int value, int actualLength) throws CommandException {
        if (value != expected) {
            throw new CommandException((byte) 2);
        }
        if (value + 1 != actualLength) {
            throw new CommandException((byte) 2);
        }
    }

    static byte[] macOf(AuthSession authSession, ByteArrayOutputStream stream) throws CommandException {
        if (authSession != null) {
            return authSession.computeMac(stream.toByteArray(), stream.size());
        }
        throw new CommandException((byte) 1);
    }

    /**
     * The trailing 8 bytes are the received tag and everything before them is MACed; input of 8
     * bytes or fewer returns false without touching the session. Computing the MAC advances the
     * session's vector even when the tags differ.
     */
    static boolean verifyMac(AuthSession authSession, byte[] data) throws CommandException {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        byte[] receivedMac = new byte[8];
        int length = data.length - 8;
        if (length < 1) {
            return false;
        }
        if (authSession != null) {
            byte[] computedMac = authSession.computeMac(data, length);
            ((Buffer) buffer).position(length);
            buffer.get(receivedMac, 0, 8);
            return Arrays.equals(computedMac, receivedMac);
        }
        throw new CommandException((byte) 1);
    }
}
