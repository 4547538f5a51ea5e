/*
 * Wraps the bytes of one camera preview frame with its size and the time the wrapper was built,
 * and converts those bytes on demand. toNv21 returns the same array. toBitmap builds a downscaled
 * greyscale bitmap from the luma bytes. getBytes reorders the chroma bytes into the layout a
 * MediaCodec colour format expects. The bytes are read as a full luma plane followed by
 * interleaved chroma pairs that take half the luma size.
 */
package com.jallelor.sdk.cameray.preview;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaCodecInfo;

import com.jallelor.sdk.cameray.CameraFrame;
import com.jallelor.sdk.utils.MathUtils;

public class PreviewFrame implements CameraFrame {
    private final int width;
    private final int height;
    private final byte[] data;

    private final long timestamp;

    public PreviewFrame(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
        // The time is taken when this object is created, not when the camera captured the frame.
        this.timestamp = System.currentTimeMillis();
    }

    @Override
    public byte[] toNv21() {
        return data;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public Bitmap toBitmap(int scale) {
        // For example, 640x480 at scale 2 gives 76800 pixels, which fills the 320x240 bitmap
        // below.
        int[] pixels = new int[width * height / (scale * scale)];

        // Samples every scale-th luma byte of every scale-th row as a grey pixel
        int rowStart = 0, c = 0;
        for (int i = 0; i <= height - scale; i += scale) {
            int k = rowStart;
            for (int j = 0; j <= width - scale; j += scale) {
                // The luma value is lowered by 16 and clamped, so byte 20 becomes grey 4 and byte
                // 10 becomes 0.
                int gray = MathUtils.clamp((data[k] & 255) - 16, 0, 255);
                pixels[c] = Color.rgb(gray, gray, gray);
                k += scale;
                c++;
            }
            // Moves to the start of the next sampled row, skipping scale rows of luma.
            rowStart += width * scale;
        }
        return Bitmap.createBitmap(pixels, width / scale, height / scale, Bitmap.Config.ARGB_8888);
    }

    @Override
    public byte[] getBytes(int format) {
        switch (format) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                return swapChromaBytes(data);

            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                return deinterleaveChroma(data);

            default:
                // Any colour format not listed above is rejected rather than returning bytes in
                // the wrong layout.
                throw new IllegalArgumentException("Unsupported codec format " + format);
        }
    }

    private static byte[] deinterleaveChroma(byte[] data) {
        // The frame holds 1.5 bytes per pixel, so 460800 bytes give a 307200-byte luma plane and
        // 76800 chroma pairs.
        int ySize = (int) (data.length / 1.5);
        int cSize = ySize / 4;

        byte[] planar = new byte[data.length];
        System.arraycopy(data, 0, planar, 0, ySize);
        for (int i = 0; i < cSize; ++i) {
            // The first byte of each pair goes to the second plane and the second byte to the
            // first plane.
            planar[ySize + i + cSize] = data[ySize + i * 2];
            planar[ySize + i] = data[ySize + i * 2 + 1];
        }
        return planar;
    }

    private static byte[] swapChromaBytes(byte[] data) {
        int ySize = (int) (data.length / 1.5);
        int cSize = ySize / 2;

        byte[] planar = new byte[data.length];
        System.arraycopy(data, 0, planar, 0, ySize);
        // Keeps the interleaved layout but swaps the two bytes of each chroma pair.
        for (int i = ySize; i < ySize + cSize; i += 2) {
            planar[i] = data[i + 1];
            planar[i + 1] = data[i];
        }
        return planar;
    }
}
