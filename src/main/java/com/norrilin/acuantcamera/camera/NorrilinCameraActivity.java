/*
 * The activity lifecycle drives the FrameCamera: onCreate builds it and registers it on the
 * preview surface, onResume opens it, and onPause closes it. With autoCapture on, every frame
 * calls capture(); otherwise the button does. The captured flag ensures only the first successful
 * capture counts, because frames keep arriving until finish takes effect. Options missing from the
 * intent fall back to the builder's defaults.
 */
package com.norrilin.acuantcamera.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;

import com.norrilin.acuantcamera.constant.Constants;
import com.tornelia.icedroidplus.core.R;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Document camera: shows the back camera's preview and saves one frame as a JPEG in the cache
 * directory. It ends with RESULT_DOCUMENT_CAPTURED and the file's path in
 * NORRILIN_EXTRA_IMAGE_URL, or cancelled when the camera cannot be opened or the user leaves.
 */
public class NorrilinCameraActivity extends Activity implements FrameCamera.FrameListener {

    public static final int RESULT_DOCUMENT_CAPTURED = 1;

    private FrameCamera camera;
    private NorrilinCameraOptions options;
    private boolean captured;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.norrilin_activity_camera);
        options = (NorrilinCameraOptions) getIntent().getSerializableExtra(Constants.NORRILIN_EXTRA_CAMERA_OPTIONS);
        if (options == null) {
            // The builder defaults show the framing box and turn auto capture on.
            options = new NorrilinCameraOptions.DocumentCameraOptionsBuilder().build();
        }
        findViewById(R.id.norrilinDocumentBox).setVisibility(options.getAllowBox() ? View.VISIBLE : View.GONE);
        View captureButton = findViewById(R.id.norrilinCaptureButton);
        // With auto capture the button is hidden, since the first frame ends the screen.
        captureButton.setVisibility(options.getAutoCapture() ? View.GONE : View.VISIBLE);
        captureButton.setOnClickListener(v -> capture());
        camera = new FrameCamera(Camera.CameraInfo.CAMERA_FACING_BACK, this);
        ((SurfaceView) findViewById(R.id.norrilinCameraPreview)).getHolder().addCallback(camera);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera.open();
        } catch (RuntimeException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onPause() {
        camera.close();
        super.onPause();
    }

    @Override
    public void onFrame() {
        if (options.getAutoCapture()) {
            capture();
        }
    }

    private void capture() {
        Bitmap bitmap = camera.toBitmap();
        // When no frame exists yet, this returns without setting captured, so a later frame or tap
        // can still capture.
        if (captured || bitmap == null) {
            return;
        }
        // Set before saving, so frames that arrive before finish() takes effect do nothing.
        captured = true;
        try {
            // A random file name keeps each capture from overwriting another in the cache
            // directory.
            String path = FrameCamera.save(bitmap, new File(getCacheDir(), UUID.randomUUID() + ".jpg"));
            setResult(RESULT_DOCUMENT_CAPTURED, new Intent().putExtra(Constants.NORRILIN_EXTRA_IMAGE_URL, path));
        } catch (IOException e) {
            // A failed write still ends the screen, reported as cancelled.
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
