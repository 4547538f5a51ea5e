/*
 * The preview needs both an open camera and a surface, and open() and surfaceCreated may arrive in
 * either order; whichever comes second starts the preview. Each accepted preview callback replaces
 * frame with the newest buffer and notifies the listener. toBitmap decodes that buffer on demand,
 * using the preview size that open() read. close() detaches the callback before releasing the
 * camera. save is static and does not touch any camera state.
 */
package com.norrilin.acuantcamera.camera;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The camera of the two capture screens: shows the preview on a surface, keeps the latest preview
 * frame (NV21) and turns it into a bitmap and a JPEG file on capture.
 */
public class FrameCamera implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /** Called on the main thread with each preview frame. */
    public interface FrameListener {
        void onFrame();
    }

    /**
     * One of the Camera.CameraInfo facing constants, compared with each camera's info in open().
     */
    private final int facing;
    private final FrameListener listener;
    private Camera camera;
    private SurfaceHolder holder;
    /**
     * The last accepted NV21 buffer: null until the first frame arrives, and not cleared by
     * close().
     */
    private byte[] frame;
    /**
     * The preview size from open(), used both to check a buffer's length and to decode the buffer.
     */
    private int frameWidth;
    private int frameHeight;

    public FrameCamera(int facing, FrameListener listener) {
        this.facing = facing;
        this.listener = listener;
    }

    /** Opens the camera facing the given way, or the first camera when none does. */
    public void open() {
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The loop stops at the first match, so when several cameras share a facing the lowest id
        // wins.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                id = i;
                break;
            }
        }
        // Camera.open throws a RuntimeException when the camera cannot be opened; both activities
        // catch it in onResume.
        camera = Camera.open(id);
        Camera.Size size = camera.getParameters().getPreviewSize();
        frameWidth = size.width;
        frameHeight = size.height;
        camera.setPreviewCallback(this);
        // When the camera is reopened after a pause, the surface may already exist, so the preview
        // starts here; otherwise it starts in surfaceCreated.
        if (holder != null) {
            startPreview();
        }
    }

    public void close() {
        if (camera != null) {
            // Cleared first so that no frame callback runs while the camera is being released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public boolean hasFrame() {
        return frame != null;
    }

    /** The latest frame as a bitmap, or null before the first one. */
    public Bitmap toBitmap() {
        return frame == null ? null : nv21ToBitmap(frame, frameWidth, frameHeight);
    }

    /** Saves the bitmap as a JPEG file and gives its path. */
    public static String save(Bitmap bitmap, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getAbsolutePath();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // NV21 holds width*height luma bytes plus half that again for chroma. For example, 640x480
        // needs 460800 bytes, and shorter buffers are ignored.
        if (data != null && data.length >= frameWidth * frameHeight * 3 / 2) {
            // The buffer is kept by reference, not copied.
            frame = data;
            listener.onFrame();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        // Covers the case where the surface appears after open() has already run.
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.holder = null;
        if (camera != null) {
            // The camera stays open without a surface, and surfaceCreated restarts the preview on
            // it.
            camera.stopPreview();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            // On failure the preview does not start and no frames arrive; the exception is
            // printed, not rethrown.
            e.printStackTrace();
        }
    }

    /** NV21: a full-size Y plane, then interleaved V/U at half resolution (BT.601). */
    static Bitmap nv21ToBitmap(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        // Chroma begins right after the width*height luma bytes.
        int chroma = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Luma is offset by 16 and floored at 0. The coefficients are fixed point, and the
                // >> 10 below divides them back by 1024.
                int lum = Math.max((nv21[y * width + x] & 0xff) - 16, 0) * 1192;
                // One chroma pair serves a 2x2 block: row y>>1 of the chroma plane, with the
                // column rounded down to even. For example, pixel (3,5) reads V at chroma +
                // 2*width + 2 and U one byte later.
                int uv = chroma + (y >> 1) * width + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                // Worked example: luma 235 with neutral chroma (128,128) gives lum = 219*1192 =
                // 261048, and 261048>>10 = 254 for r, g and b.
                int r = clamp((lum + 1634 * v) >> 10);
                int g = clamp((lum - 833 * v - 400 * u) >> 10);
                int b = clamp((lum + 2066 * u) >> 10);
                // Packs opaque alpha and r, g, b into one ARGB_8888 int.
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        // The shifted sums can fall below 0 or rise above 255, so each is held to a byte's range.
        return value < 0 ? 0 : Math.min(value, 255);
    }
}
