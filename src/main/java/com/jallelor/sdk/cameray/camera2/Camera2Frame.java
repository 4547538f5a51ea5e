/*
 * Copies a three-plane YUV 4:2:0 camera image into packed Y, U and V arrays when the frame is
 * built, then serves that copy in several layouts. I420, NV12 and NV21 byte arrays are put
 * together on demand from the same three arrays, and getBytes picks I420 or NV12 from a codec
 * color-format constant. toBitmap makes a downscaled grayscale bitmap from the luma plane alone.
 */
package com.jallelor.sdk.cameray.camera2;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.Image;

import com.jallelor.sdk.cameray.CameraFrame;
import com.jallelor.sdk.utils.MathUtils;

import java.nio.ByteBuffer;

public class Camera2Frame implements CameraFrame {

    private final int width, height;
    private final byte[] yPlane, uPlane, vPlane;

    private final long timestamp;

    /**
     * Copies every plane into tightly packed arrays, so later reads use only these arrays and not
     * the Image's buffers.
     */
    Camera2Frame(Image image) {
        width = image.getWidth();
        height = image.getHeight();

        final Image.Plane yPlane = image.getPlanes()[0];
        final Image.Plane uPlane = image.getPlanes()[1];
        final Image.Plane vPlane = image.getPlanes()[2];

        final ByteBuffer yBuffer = yPlane.getBuffer();
        final int ySize = width * height;
        this.yPlane = new byte[ySize];
        final int yRowStride = yPlane.getRowStride();
        for (int row = 0; row < height; row++) {
            // Each source row starts at row times the row stride, but only width bytes are copied;
            // e.g. width 640 and stride 704 reads row 1 from offset 704 and writes it at offset
            // 640, dropping the padding.
            yBuffer.position(row * yRowStride);
            yBuffer.get(this.yPlane, row * width, width);
        }

        final ByteBuffer uBuffer = uPlane.getBuffer();
        final ByteBuffer vBuffer = vPlane.getBuffer();

        final int rowStride = uPlane.getPixelStride();
        final int chromaRowStride = uPlane.getRowStride();
        // Chroma planes are a quarter of luma for 4:2:0, e.g. a 640x480 frame gives 76800 U and
        // 76800 V bytes. Row padding is skipped when copying.
        final int bytesPerChannel = ySize / 4;
        this.uPlane = new byte[bytesPerChannel];
        this.vPlane = new byte[bytesPerChannel];

        int cIndex = 0;
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++, cIndex++) {
                // Each column steps by the pixel stride and each row by chromaRowStride; the same
                // index is read from the V buffer, so V must share U's strides.
                final int index = row * chromaRowStride + col * rowStride;
                this.uPlane[cIndex] = uBuffer.get(index);
                this.vPlane[cIndex] = vBuffer.get(index);
            }
        }

        // Wall-clock time taken when the copy is made, not the image's own timestamp.
        timestamp = System.currentTimeMillis();
    }

    /**
     * Planar layout: for 640x480, Y fills bytes 0 to 307199, U starts at 307200 and V at 384000,
     * for 460800 bytes in all.
     */
    private byte[] toI420() {
        final int frameSize = width * height;
        byte[] ret = new byte[(int) (frameSize * 1.5f)];
        System.arraycopy(yPlane, 0, ret, 0, yPlane.length);
        System.arraycopy(uPlane, 0, ret, frameSize, uPlane.length);
        System.arraycopy(vPlane, 0, ret, frameSize + uPlane.length, vPlane.length);
        return ret;
    }

    /**
     * Semi-planar layout: after the Y plane, chroma alternates U then V, one pair per 2x2 pixel
     * block.
     */
    private byte[] toNv12() {
        final int frameSize = width * height;
        byte[] ret = new byte[(int) (frameSize * 1.5f)];
        System.arraycopy(yPlane, 0, ret, 0, yPlane.length);

        int j = frameSize;
        for (int i=0; i<this.uPlane.length; i++) {
            ret[j++] = uPlane[i];
            ret[j++] = vPlane[i];
        }
        return ret;
    }

    @Override
    public Bitmap toBitmap(int scale) {
        // Samples every scale-th pixel in both directions; e.g. 640x480 with scale 2 gives 76800
        // pixels and a 320x240 bitmap.
        int[] out = new int[yPlane.length / (scale * scale)];

        final int W = width, H = height;
        int bmpIndex = 0;

        for (int row=0, index=0; row<=H-scale; row+=scale) {
            index = row * W;
            for (int i = 0; i <= W-scale; i += scale, index += scale, bmpIndex++) {
                // Luma minus 16, clamped to 0..255, goes into all three channels, so the bitmap is
                // grayscale; a luma of 16 gives black and 235 gives 219.
                int r = (yPlane[index] & 0xFF) - 16;
                out[bmpIndex] = Color.rgb(MathUtils.clamp(r, 0, 255), MathUtils.clamp(r, 0, 255), MathUtils.clamp(r, 0, 255));
            }
        }

        return Bitmap.createBitmap(out, W / scale, H / scale, Bitmap.Config.ARGB_8888);
    }

    @Override public int getHeight() { return height; }
    @Override public int getWidth() { return width; }
    @Override public long getTimestamp() { return timestamp; }

    /**
     * 19 selects planar I420 and 21 or 2130706688 select semi-planar NV12; any other value throws
     * IllegalArgumentException.
     */
    @Override public byte[] getBytes(int codec) {
        switch (codec) {
            case 19: // COLOR_FormatYUV420Planar
                return toI420();
            case 21: // COLOR_FormatYUV420SemiPlanar
            case 2130706688: // COLOR_TI_FormatYUV420PackedSemiPlanar
                return toNv12();
            default:
                throw new IllegalArgumentException("Unsupported codec format "+codec);
        }
    }
    /**
     * Same interleaving as NV12 but with V before U in each chroma pair.
     */
    @Override public byte[] toNv21() {
        byte[] ret = new byte[yPlane.length + uPlane.length + vPlane.length];
        System.arraycopy(yPlane, 0, ret, 0, yPlane.length);

        int j = yPlane.length;
        for (int i=0; i<this.uPlane.length; i++) {
            ret[j++] = vPlane[i];
            ret[j++] = uPlane[i];
        }
        return ret;
    }
}
