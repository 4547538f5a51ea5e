/*
 * Wraps an encoded byte array, stored as given, with a type derived from buffer flags.
 */
package com.jallelor.sdk.encoder;

public class EncodedFrame {
    public final byte[] data;
    public final FrameType type;

    public enum FrameType {
        CODEC_CONFIG,
        FRAME;

        // Bit 2 is the codec-config buffer flag.
        public static FrameType fromFlags(int flags) {
            // E.g. flags 3 has that bit set and gives CODEC_CONFIG; flags 1 gives FRAME.
            return (flags & 2) != 0 ? CODEC_CONFIG : FRAME;
        }
    }

    public EncodedFrame(byte[] data, int flags) {
        this.data = data;
        this.type = FrameType.fromFlags(flags);
    }
}
