/*
 * The lifecycle ties the FrameCamera to the screen as in the document camera, but capture is
 * manual only. The first frame enables the button. capture() converts the latest frame, runs face
 * detection, and ends the screen only when a face is found. The cancel code is set in onCreate so
 * that leaving without a capture reports it; later setResult calls replace it.
 */
package com.norrilin.acuantfacecapture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.os.Bundle;
import android.view.SurfaceView;

import com.norrilin.acuantcamera.camera.FrameCamera;
import com.norrilin.acuanthgliveness.model.FaceCapturedImage;
import com.tornelia.icedroidplus.core.R;

import java.io.File;
import java.io.IOException;

/**
 * Face capture: shows the front camera's preview and, on the capture button, keeps the frame in
 * FaceCapturedImage and saves it as a JPEG when the platform's face detector finds a face in it
 * (else the screen stays for another try). Result codes: RESPONSE_SUCCESS_CODE with the path in
 * OUTPUT_URL, RESPONSE_CANCEL_CODE when the user goes back, RESPONSE_ERROR_CODE when the camera
 * or the file fails.
 */
public class FaceCaptureActivity extends Activity implements FrameCamera.FrameListener {

    public static final int RESPONSE_SUCCESS_CODE = 2;
    public static final int RESPONSE_ERROR_CODE = 3;
    public static final int RESPONSE_CANCEL_CODE = 4;
    public static final String OUTPUT_URL = "outputUrl";

    private FrameCamera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.norrilin_activity_face_capture);
        camera = new FrameCamera(Camera.CameraInfo.CAMERA_FACING_FRONT, this);
        ((SurfaceView) findViewById(R.id.norrilinCameraPreview)).getHolder().addCallback(camera);
        findViewById(R.id.norrilinCaptureButton).setOnClickListener(v -> capture());
        // Becomes the result if the user leaves before any successful capture.
        setResult(RESPONSE_CANCEL_CODE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera.open();
        } catch (RuntimeException e) {
            // Unlike the document camera, a failure to open reports the error code, not cancel.
            setResult(RESPONSE_ERROR_CODE);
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
        // Runs on every frame, so the button becomes usable as soon as a frame exists.
        findViewById(R.id.norrilinCaptureButton).setEnabled(true);
    }

    private void capture() {
        Bitmap face = camera.toBitmap();
        // FaceDetector works on RGB_565 bitmaps, hence the copy; the original bitmap is the one
        // kept and saved. At most one face is looked for, and when none is found the method
        // returns with the screen still open.
        if (face == null || new FaceDetector(face.getWidth(), face.getHeight(), 1)
                .findFaces(face.copy(Bitmap.Config.RGB_565, false), new FaceDetector.Face[1]) == 0) {
            return;
        }
        // Stored before the file is written, so the image is kept even if saving fails.
        FaceCapturedImage.Companion.setImage(face);
        try {
            // A fixed name, so each capture overwrites the previous face file.
            String path = FrameCamera.save(face, new File(getCacheDir(), "norrilin-face.jpg"));
            setResult(RESPONSE_SUCCESS_CODE, new Intent().putExtra(OUTPUT_URL, path));
        } catch (IOException e) {
            // A write failure reports the error code but still ends the screen.
            setResult(RESPONSE_ERROR_CODE);
        }
        finish();
    }
}
