package com.jallelor.sdk.cameray.camera2;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;

import com.jallelor.sdk.cameray.CameraException;
import com.jallelor.sdk.cameray.CameraFrame;
import com.jallelor.sdk.cameray.CameraFrameSource;
import com.jallelor.sdk.cameray.CameraInfo;
import com.jallelor.sdk.cameray.ExifData;
import com.jallelor.sdk.cameray.LensFacing;
import com.jallelor.sdk.cameray.PreviewSizeSelector;
import com.jallelor.sdk.logging.IPLog;

import java.util.Collections;

/**
 * Opens the front camera with Camera2 and hands each preview frame and its exposure readings to a
 * listener, on the camera's own thread.
 */
public class Camera2Controller {
    private static final String TAG = "Camera2Controller";

    public interface Listener {
        void onCameraOpened(CameraInfo cameraInfo);

        void onFrame(CameraFrame frame);

        void onExifData(ExifData exifData);

        void onCameraError(CameraException exception);
    }

    private final Context context;
    private final PreviewSizeSelector previewSizeSelector;
    private final CameraFrameSource frameSource;
    private HandlerThread thread;
    private Handler handler;
    private CameraDevice device;
    private CameraCaptureSession session;
    private ImageReader reader;
    private CaptureRequestBuilder requestBuilder;
    private Listener listener;

    public Camera2Controller(Context context, PreviewSizeSelector previewSizeSelector, CameraFrameSource frameSource) {
        this.context = context;
        this.previewSizeSelector = previewSizeSelector;
        this.frameSource = frameSource;
    }

    public void open(Listener cameraListener) {
        this.listener = cameraListener;
        thread = new HandlerThread("jallelor-camera");
        thread.start();
        handler = new Handler(thread.getLooper());
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            Camera2Spec spec = findFrontCamera(manager);
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(spec.getIndexString());
            final Camera2Info info = new Camera2Info(spec.getIndexString(), characteristics,
                    characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM), previewSizeSelector);
            reader = ImageReader.newInstance(info.getPreviewSize().getWidth(), info.getPreviewSize().getHeight(),
                    ImageFormat.YUV_420_888, 2);
            reader.setOnImageAvailableListener(imageReader -> {
                Image image = imageReader.acquireLatestImage();
                if (image == null) {
                    return;
                }
                CameraFrame frame;
                try {
                    frame = new Camera2Frame(image);
                } finally {
                    image.close();
                }
                listener.onFrame(frame);
            }, handler);
            manager.openCamera(spec.getIndexString(), new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice cameraDevice) {
                    device = cameraDevice;
                    startSession(info);
                }

                @Override
                public void onDisconnected(CameraDevice cameraDevice) {
                    cameraDevice.close();
                    fail("Camera disconnected");
                }

                @Override
                public void onError(CameraDevice cameraDevice, int error) {
                    cameraDevice.close();
                    fail("Camera error " + error);
                }
            }, handler);
        } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            fail(e.getMessage());
        } catch (CameraException e) {
            listener.onCameraError(e);
        }
    }

    /**
     * Locks or frees the auto exposure and white balance of the running preview.
     */
    public void setAeAwbLock(boolean locked) {
        handler.post(() -> {
            if (requestBuilder != null) {
                requestBuilder.setAeAwbLock(locked);
                repeat();
            }
        });
    }

    public void close() {
        if (handler == null) {
            return;
        }
        handler.post(() -> {
            if (session != null) {
                session.close();
            }
            if (device != null) {
                device.close();
            }
            if (reader != null) {
                reader.close();
            }
            thread.quitSafely();
        });
    }

    private Camera2Spec findFrontCamera(CameraManager manager) throws CameraAccessException, CameraException {
        String[] ids = manager.getCameraIdList();
        Camera2Spec first = null;
        for (int i = 0; i < ids.length; i++) {
            Integer facing = manager.getCameraCharacteristics(ids[i]).get(CameraCharacteristics.LENS_FACING);
            LensFacing lensFacing = facing == null ? LensFacing.EXTERNAL
                    : facing == CameraCharacteristics.LENS_FACING_FRONT ? LensFacing.FRONT
                    : facing == CameraCharacteristics.LENS_FACING_BACK ? LensFacing.BACK : LensFacing.EXTERNAL;
            Camera2Spec spec = new Camera2Spec(i, lensFacing, ids[i]);
            if (lensFacing == LensFacing.FRONT) {
                return spec;
            }
            if (first == null) {
                first = spec;
            }
        }
        if (first == null) {
            throw new CameraException(CameraException.ErrorCode.CAMERA_ERROR, "No camera");
        }
        return first;
    }

    private void startSession(Camera2Info info) {
        try {
            device.createCaptureSession(Collections.singletonList(reader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession captureSession) {
                    session = captureSession;
                    try {
                        requestBuilder = new CaptureRequestBuilder(device, info, reader.getSurface(), frameSource);
                    } catch (CameraAccessException e) {
                        fail(e.getMessage());
                        return;
                    }
                    repeat();
                    listener.onCameraOpened(info);
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession captureSession) {
                    fail("Camera session not configured");
                }
            }, handler);
        } catch (CameraAccessException e) {
            fail(e.getMessage());
        }
    }

    private void repeat() {
        try {
            session.setRepeatingRequest(requestBuilder.build(), new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession s, CaptureRequest request, TotalCaptureResult result) {
                    listener.onExifData(toExifData(result));
                }
            }, handler);
        } catch (CameraAccessException | IllegalStateException e) {
            IPLog.w(TAG, "Repeating request failed: " + e.getMessage());
        }
    }

    /**
     * In the lighting model's terms: the exposure value is log2(iso^2 / luxCoefficient), that is
     * the f-number squared over the exposure time, and "exposure" is the sensitivity.
     */
    private static ExifData toExifData(CaptureResult result) {
        Long exposureNanos = result.get(CaptureResult.SENSOR_EXPOSURE_TIME);
        return new ExifData()
                .put(ExifData.APERTURE, result.get(CaptureResult.LENS_APERTURE))
                .put(ExifData.ISO, result.get(CaptureResult.LENS_APERTURE))
                .put(ExifData.LUX_COEFFICIENT, exposureNanos == null ? null : exposureNanos / 1e9)
                .put(ExifData.EXPOSURE, result.get(CaptureResult.SENSOR_SENSITIVITY));
    }

    private void fail(String message) {
        listener.onCameraError(new CameraException(CameraException.ErrorCode.CAMERA_ERROR, message));
    }
}
