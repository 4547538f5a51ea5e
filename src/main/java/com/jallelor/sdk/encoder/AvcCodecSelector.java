/*
 * Collects every encoder that lists video/avc, in MediaCodecList order, then picks the first as
 * primary, the second (or the first again) as secondary, and takes the primary's first accepted
 * color format.
 */
package com.jallelor.sdk.encoder;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.ArrayList;

public class AvcCodecSelector {
    public final ArrayList<MediaCodecInfo> codecs;
    public final int colorFormat;
    public final MediaCodecInfo primaryCodec;
    public final MediaCodecInfo secondaryCodec;

    private static ArrayList<MediaCodecInfo> findAvcEncoders() {
        ArrayList<MediaCodecInfo> encoders = new ArrayList<>();
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo codecInfoAt = MediaCodecList.getCodecInfoAt(i);
            if (isAvcEncoder(codecInfoAt)) {
                encoders.add(codecInfoAt);
            }
        }
        return encoders;
    }

    private static boolean isAvcEncoder(MediaCodecInfo codecInfo) {
        if (!codecInfo.isEncoder()) {
            return false;
        }
        for (String type : codecInfo.getSupportedTypes()) {
            if (type.equals("video/avc")) {
                return true;
            }
        }
        return false;
    }

    // Picks the first supported YUV 4:2:0 color format, or -1 if none.
    private static int findColorFormat(MediaCodecInfo codecInfo) {
        MediaCodecInfo.CodecCapabilities capabilitiesForType = codecInfo.getCapabilitiesForType("video/avc");
        for (int i = 0; i < capabilitiesForType.colorFormats.length; i++) {
            int format = capabilitiesForType.colorFormats[i];
            if (format == 19 || format == 21 || format == 2130706688) {
                return format;
            }
        }
        return -1;
    }

    public AvcCodecSelector() {
        ArrayList<MediaCodecInfo> findAvcEncoders = findAvcEncoders();
        this.codecs = findAvcEncoders;
        // With no AVC encoder the list is empty and get(0) throws IndexOutOfBoundsException out of
        // the constructor.
        this.primaryCodec = findAvcEncoders.get(0);
        // min(1, size - 1) picks index 1 when there are two or more encoders; with exactly one,
        // min(1, 0) = 0, so secondary equals primary.
        this.secondaryCodec = findAvcEncoders.get(Math.min(1, findAvcEncoders.size() - 1));
        // Only the primary codec's color formats are checked, so -1 here means none of the three
        // accepted values was listed.
        this.colorFormat = findColorFormat(this.primaryCodec);
    }
}
