/*
 * Drives one capture session from camera permission to the server's verdict by moving a
 * StateMachine whose listener is this class. The permission grant queues the claim on the single
 * network thread. The claim stores the session values and opens the camera, and opening the camera
 * builds the FaceProcessor. Each camera frame then goes to the preview and to one of two paths:
 * analyse, which feeds readiness states until startScan is accepted, or scan, which steps through
 * the tiles and queues one upload per frame behind the claim. Every ending (success, failure,
 * error or cancel) becomes a CallbackState through end, and the visit methods close the camera,
 * release the session and finish the screen.
 */
package com.jallelor.sdk.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.FaceDetector;

import com.jallelor.sdk.JalleLor;
import com.jallelor.sdk.JalleLorException;
import com.jallelor.sdk.R;
import com.jallelor.sdk.callback.CancelledCallback;
import com.jallelor.sdk.callback.ErrorCallback;
import com.jallelor.sdk.callback.FailureCallback;
import com.jallelor.sdk.callback.ListenerCallback;
import com.jallelor.sdk.callback.ProcessingCallback;
import com.jallelor.sdk.callback.SuccessCallback;
import com.jallelor.sdk.cameray.CameraException;
import com.jallelor.sdk.cameray.CameraFrame;
import com.jallelor.sdk.cameray.CameraFrameSource;
import com.jallelor.sdk.cameray.CameraInfo;
import com.jallelor.sdk.cameray.CameraType;
import com.jallelor.sdk.cameray.ExifData;
import com.jallelor.sdk.cameray.PreviewSize;
import com.jallelor.sdk.cameray.camera2.Camera2Controller;
import com.jallelor.sdk.capture.FpsCounter;
import com.jallelor.sdk.device.DeviceIdHasher;
import com.jallelor.sdk.face.model.FaceFeature;
import com.jallelor.sdk.filter.ScanLineFilter;
import com.jallelor.sdk.lighting.FaceProcessor;
import com.jallelor.sdk.lighting.LightingContext;
import com.jallelor.sdk.lighting.ProcessingException;
import com.jallelor.sdk.lighting.ProcessorFactory;
import com.jallelor.sdk.logging.IPLog;
import com.jallelor.sdk.overlay.tiles.Tile;
import com.jallelor.sdk.overlay.tiles.TileRow;
import com.jallelor.sdk.state.FrameLightingResult;
import com.jallelor.sdk.state.State;
import com.jallelor.sdk.state.StateMachine;
import com.jallelor.sdk.ui.activity.CaptureView;
import com.jallelor.sdk.utils.MathUtils;

import jp.co.cyberagent.android.gpuimage.util.Rotation;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs one capture session: claims it on the capture server, analyses the camera frames until the
 * face is ready, streams the frames of the scan while the screen shows the server's overlay, and
 * reports the server's verdict.
 *
 * Server calls, all POST with JSON answers: "{url}/claim" {token, device_id} gives the overlay
 * (rows of tiles), "frames_per_tile", "crop_factor", "sensor_limit" and "lighting" formulas;
 * "{url}/frames?token=..&tile=.." takes one NV21 frame; "{url}/result" {token} gives "passed" with
 * the token, or a failure "code" and "message". A refused call answers {code, message}.
 */
public class CaptureManager implements State.StateListener, FaceProcessor.ProcessorListener,
        CameraFrameSource, Camera2Controller.Listener {
    private static final String TAG = "CaptureManager";
    /**
     * Milliseconds after the permission grant at which a session that is still unclaimed switches
     * to the slow state.
     */
    private static final long SLOW_MILLIS = 5000;
    /**
     * Passed to CameraFrame.toBitmap for the bitmap that is searched for a face and analysed; the
     * live preview always gets the full NV21 frame.
     */
    private static final int ANALYSIS_SCALE = 2;
    /**
     * Target preview size; selectPreviewSize picks the camera size closest to 640 by 480.
     */
    private static final int PREFERRED_WIDTH = 640;
    private static final int PREFERRED_HEIGHT = 480;

    private final Context context;
    private final String streamingUrl;
    private final String token;
    private final JalleLor.Options options;
    private final StateMachine stateMachine = new StateMachine(this);
    /**
     * One thread in turn for the server calls, so the verdict is asked after the last frame; it
     * ends when idle.
     */
    private final ExecutorService network = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    private final FpsCounter fpsCounter = new FpsCounter();
    private final Camera2Controller camera;
    /**
     * Set from the screen and read on the camera, network and main threads; each reader copies it
     * to a local once and null-checks that copy, so a screen that goes away mid-call is never
     * dereferenced.
     */
    private volatile CaptureView view;

    /**
     * Written on the network thread only after every claimed value is stored, so the slow-state
     * timer and a second permission grant see a session that is either fully claimed or not
     * claimed at all.
     */
    private volatile boolean claimed;
    private List<Tile> tiles;
    /**
     * These defaults are kept when the claim answer omits frames_per_tile or crop_factor;
     * sensorLimit stays null unless the answer has sensor_limit.
     */
    private int framesPerTile = 3;
    private double cropFactor = 1.0;
    private Double sensorLimit;
    private LightingContext lightingContext = LightingContext.defaultContext();

    private FaceProcessor processor;
    /**
     * True from an accepted startScan until the frame after the last tile, or until the session
     * ends; onFrame reads it on the camera thread to choose scan over analyse.
     */
    private volatile boolean scanning;
    /**
     * Frames taken since the scan began; dividing it by framesPerTile gives the tile being lit.
     */
    private int scanFrames;
    /**
     * Starts at -1 so the first scanned frame always differs from it and sets the state for tile
     * 0.
     */
    private int shownTile = -1;
    private ScanLineFilter scanLineFilter;

    public CaptureManager(Context context, String streamingUrl, String token, JalleLor.Options options) {
        this.context = context;
        this.streamingUrl = streamingUrl;
        this.token = token;
        this.options = options;
        this.camera = new Camera2Controller(context, this::selectPreviewSize, this);
    }

    public JalleLor.Options getOptions() {
        return options;
    }

    public void setView(CaptureView captureView) {
        this.view = captureView;
    }

    /**
     * Shows the current state and asks for the camera.
     */
    public void onViewReady() {
        CaptureView captureView = view;
        if (captureView == null) {
            return;
        }
        // Replays the current state, so a screen created after the state has changed starts in
        // step with the machine.
        State.StateListener.notifyListener(stateMachine.getState(), captureView);
        captureView.requestCameraPermission();
    }

    public void onCameraPermissionGranted() {
        // A second grant, or a grant after the session has ended, must not claim again.
        if (claimed || stateMachine.getState().isFinal()) {
            return;
        }
        // The timer runs on the main looper and checks claimed only when it fires, so a claim that
        // finishes within the 5000 ms shows no slow state.
        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
            if (!claimed) {
                stateMachine.setState(new State.SlowState(true));
            }
        }, SLOW_MILLIS);
        // Runs on the network thread, ahead of any frame upload queued later.
        network.execute(this::claim);
    }

    public void onCameraPermissionDenied() {
        end(new ErrorCallback(new JalleLorException(context, JalleLorException.Reason.CAMERA_PERMISSION_DENIED, (String) null)));
    }

    /**
     * Starts the scan if the face is ready; otherwise does nothing.
     */
    public synchronized void startScan() {
        // Accepted once and only from a ready state; calls made while scanning or before readiness
        // do nothing, and synchronized stops two taps from both starting the scan.
        if (scanning || !stateMachine.getState().isReady()) {
            return;
        }
        scanning = true;
        scanFrames = 0;
        stateMachine.setState(new State.ShapeState());
        // The filter and progress changes run on the main thread.
        MathUtils.post(() -> {
            CaptureView captureView = view;
            if (captureView != null) {
                scanLineFilter = new ScanLineFilter();
                captureView.getGpuImageView().setFilter(scanLineFilter);
                // The sweep lasts one frame time per scanned frame at 30 frames a second: 4 tiles
                // of 3 frames give 4 * 3 * 1000 / 30 = 400 ms.
                scanLineFilter.startAnimation(1.0f, tiles.size() * framesPerTile * 1000L / 30);
                captureView.setProgress(1.0);
            }
        });
    }

    public void cancel() {
        end(new CancelledCallback());
    }

    private void claim() {
        try {
            JSONObject request = new JSONObject()
                    .put("token", token)
                    .put("device_id", DeviceIdHasher.getDeviceId(context));
            // post throws ServerException for an HTTP status of 400 or more, and the server's code
            // is carried into the error.
            JSONObject answer = post("/claim", "application/json", request.toString().getBytes(StandardCharsets.UTF_8));
            // A missing overlay array throws JSONException and ends the session with a streaming
            // error; the other keys fall back to the current values.
            tiles = new TileRow(answer.getJSONArray("overlay")).padded(0, 0);
            framesPerTile = answer.optInt("frames_per_tile", framesPerTile);
            cropFactor = answer.optDouble("crop_factor", cropFactor);
            sensorLimit = answer.has("sensor_limit") ? answer.getDouble("sensor_limit") : null;
            JSONObject lighting = answer.optJSONObject("lighting");
            if (lighting != null) {
                // The lighting formulas replace the default context only when the answer has a
                // lighting object.
                lightingContext = LightingContext.fromJson(lighting);
            }
            claimed = true;
            IPLog.i(TAG, "Claimed session with " + tiles.size() + " tiles");
            // The camera opens only after a successful claim, so no frame reaches scan or analyse
            // before tiles and framesPerTile are set.
            camera.open(this);
        } catch (ServerException e) {
            end(new ErrorCallback(new JalleLorException(context, e.code, e.getMessage())));
        } catch (IOException | JSONException e) {
            end(new ErrorCallback(new JalleLorException(context, JalleLorException.Reason.STREAMING_ERROR, e)));
        }
    }

    @Override
    public void onCameraOpened(CameraInfo cameraInfo) {
        // The front camera's picture turns by the sensor's and the screen's angles, mirrored.
        MathUtils.post(() -> {
            CaptureView captureView = view;
            if (captureView != null) {
                // For example, a sensor at 270 degrees on a screen at 90 gives (270 + 90) % 360 =
                // 0, so there is no turn.
                int degrees = (cameraInfo.getOrientation().getDegrees() + captureView.getOrientation().getDegrees()) % 360;
                captureView.getGpuImageView().getGPUImage().setRotation(Rotation.fromInt(degrees), true, false);
            }
        });
        // Until this returns, processor is null and onFrame drops every frame; a null result ends
        // the session with a lighting model error.
        processor = ProcessorFactory.create(cameraInfo, lightingContext, this, this);
        if (processor == null) {
            end(new ErrorCallback(new JalleLorException(context, JalleLorException.Reason.LIGHTING_MODEL_ERROR,
                    "No lighting model for " + cameraInfo.getCameraType())));
        }
    }

    @Override
    public void onExifData(ExifData exifData) {
        // Read once into a local because EXIF data can arrive before the processor exists; in that
        // case it is dropped.
        FaceProcessor faceProcessor = processor;
        if (faceProcessor != null) {
            faceProcessor.setExifData(exifData);
        }
    }

    @Override
    public void onCameraError(CameraException exception) {
        end(new ErrorCallback(new JalleLorException(context, JalleLorException.Reason.CAMERA_ERROR, exception)));
    }

    @Override
    public void onFrame(CameraFrame frame) {
        // Frames that arrive before the processor exists or after the session has ended are
        // dropped without counting toward the frame rate.
        if (processor == null || stateMachine.getState().isFinal()) {
            return;
        }
        fpsCounter.onFrame();
        CaptureView captureView = view;
        if (captureView != null) {
            // Every frame reaches the preview, whether it is analysed or scanned.
            captureView.getGpuImageView().updatePreviewFrame(frame.toNv21(), frame.getWidth(), frame.getHeight());
        }
        if (scanning) {
            scan(frame);
        } else {
            analyse(frame);
        }
    }

    private void analyse(CameraFrame frame) {
        Bitmap bitmap = frame.toBitmap(ANALYSIS_SCALE);
        FrameLightingResult result;
        try {
            // When findFace finds no face, the processor is still called, with a null face.
            result = processor.processFace(bitmap, findFace(bitmap));
        } catch (ProcessingException e) {
            end(new ErrorCallback(new JalleLorException(context, JalleLorException.Reason.LIGHTING_MODEL_ERROR, e)));
            return;
        }
        // A null result leaves the current state unchanged.
        if (result != null) {
            stateMachine.setState(new State.ReadinessState(context.getString(R.string.jallelor__title), result));
        }
        // The values are read on the camera thread before posting, so the main thread only sets
        // text and an image; for example, the text reads 29.8 fps  312 lux followed by the result.
        final Bitmap preview = processor.getPreviewBitmap();
        final String debug = String.format(Locale.US, "%.1f fps  %.0f lux  %s", fpsCounter.getFps(), processor.getLux(), result);
        MathUtils.post(() -> {
            CaptureView captureView = view;
            if (captureView != null) {
                captureView.setDebugText(debug);
                captureView.setHistogramImage(preview);
            }
        });
    }

    /**
     * The scan shows each tile for framesPerTile frames and streams every frame with the tile it
     * was lit by; after the last tile the server gives its verdict.
     */
    private void scan(CameraFrame frame) {
        // With 3 frames per tile, frames 0 to 2 light tile 0 and frames 3 to 5 light tile 1; with
        // 4 tiles, frame 12 gives tile 4 and ends the scan.
        final int tile = scanFrames / framesPerTile;
        scanFrames++;
        // The scan ends on the first frame past the last tile; that frame is neither shown nor
        // sent.
        if (tile >= tiles.size()) {
            scanning = false;
            camera.close();
            stateMachine.setState(new State.ProcessingState(1.0, "Processing"));
            // Queued on the single network thread behind every upload, so the verdict is asked
            // only after the last frame has been posted.
            network.execute(this::result);
            return;
        }
        // The state changes once per tile, not once per frame; its progress is (tile + 1) / tiles,
        // so tile 0 of 4 shows 0.25.
        if (tile != shownTile) {
            shownTile = tile;
            stateMachine.setState(new State.ShapeState(tiles.get(tile), tile, 0f, (tile + 1) / (float) tiles.size()));
        }
        final byte[] nv21 = frame.toNv21();
        // Each upload names the tile that was lit and the frame size in its query.
        final String path = "/frames?token=" + token + "&tile=" + tile + "&width=" + frame.getWidth() + "&height=" + frame.getHeight();
        // An upload failure ends the session; result then sees the final state and asks for no
        // verdict.
        network.execute(() -> {
            try {
                post(path, "application/octet-stream", nv21);
            } catch (ServerException e) {
                end(new ErrorCallback(new JalleLorException(context, e.code, e.getMessage())));
            } catch (IOException | JSONException e) {
                end(new ErrorCallback(new JalleLorException(context, JalleLorException.Reason.STREAMING_ERROR, e)));
            }
        });
    }

    private void result() {
        // A session already ended by a failed upload or a cancel gets no verdict call.
        if (stateMachine.getState().isFinal()) {
            return;
        }
        try {
            JSONObject answer = post("/result", "application/json",
                    new JSONObject().put("token", token).toString().getBytes(StandardCharsets.UTF_8));
            if (answer.optBoolean("passed")) {
                // The answer's token is preferred, and the session's own token is the fallback.
                end(new SuccessCallback(answer.optString("token", token)));
            } else {
                // A failure answer without a code or a message gives empty strings.
                end(new FailureCallback(answer.optString("code"), answer.optString("message")));
            }
        } catch (ServerException e) {
            // Any refused verdict call maps to SERVER_ERROR with the server's message.
            end(new ErrorCallback(new JalleLorException(context, JalleLorException.Reason.SERVER_ERROR, e.getMessage())));
        } catch (IOException | JSONException e) {
            end(new ErrorCallback(new JalleLorException(context, JalleLorException.Reason.STREAMING_ERROR, e)));
        }
    }

    /**
     * The platform's face detector on the analysis bitmap; the face box is two and a half eye
     * distances wide and a third taller, kept inside the bitmap.
     */
    private static FaceFeature findFace(Bitmap bitmap) {
        // The platform detector needs an even width, so an odd width drops its last column: 321
        // becomes 320.
        int width = bitmap.getWidth() & ~1;
        // FaceDetector reads only RGB_565 bitmaps, hence the copy.
        Bitmap rgb565 = Bitmap.createBitmap(bitmap, 0, 0, width, bitmap.getHeight()).copy(Bitmap.Config.RGB_565, false);
        FaceDetector.Face[] faces = new FaceDetector.Face[1];
        // Only one face is looked for; if none is found, the result is null.
        if (new FaceDetector(width, bitmap.getHeight(), 1).findFaces(rgb565, faces) == 0 || faces[0] == null) {
            return null;
        }
        PointF mid = new PointF();
        faces[0].getMidPoint(mid);
        // With eyes 40 pixels apart, the half width is 50 and the half height is 66.7, a 100 by
        // 133 box around the midpoint before clamping.
        float halfWidth = faces[0].eyesDistance() * 1.25f;
        float halfHeight = halfWidth * 4 / 3;
        RectF box = new RectF(Math.max(0, mid.x - halfWidth), Math.max(0, mid.y - halfHeight),
                Math.min(width, mid.x + halfWidth), Math.min(bitmap.getHeight(), mid.y + halfHeight));
        // The size is the clamped box width over the even width, for example 100 / 320 = 0.3125.
        return new FaceFeature(box, box.width() / width);
    }

    private PreviewSize selectPreviewSize(CameraType cameraType, List<PreviewSize> sizes) {
        // The first size wins ties, and an empty list throws because it has no first size.
        PreviewSize best = sizes.get(0);
        for (PreviewSize size : sizes) {
            if (distance(size) < distance(best)) {
                best = size;
            }
        }
        return best;
    }

    private static int distance(PreviewSize size) {
        // The sum of the width and height differences: 720x480 scores 80 and 640x360 scores 120,
        // so 720x480 is chosen.
        return Math.abs(size.getWidth() - PREFERRED_WIDTH) + Math.abs(size.getHeight() - PREFERRED_HEIGHT);
    }

    @Override
    public double getCropFactor(CameraType cameraType, Float maxZoom) {
        // Without a known maximum zoom no crop is applied; otherwise the claimed crop is capped by
        // the zoom, so 1.5 with a 1.2 maximum gives 1.2.
        return maxZoom == null ? 1.0 : Math.min(cropFactor, maxZoom);
    }

    @Override
    public Double getSensorLimit() {
        return sensorLimit;
    }

    @Override
    public void onFaceLost() {
        IPLog.d(TAG, "Face lost");
    }

    @Override
    public void onLockChanged(boolean locked) {
        // The camera's auto exposure and white balance lock and the processor's flash switch both
        // follow the same flag.
        camera.setAeAwbLock(locked);
        processor.setFlashEnabled(locked);
    }

    private void end(ListenerCallback callback) {
        // Every ending takes this one path, so the state machine's visit methods do the teardown
        // and the dispatch.
        stateMachine.setState(new State.CallbackState(callback));
    }

    // The state machine's listener: every state goes to the screen, and the listeners hear the
    // progress and the end.

    @Override
    public void visitState(State state) {
        CaptureView captureView = view;
        if (captureView != null) {
            State.StateListener.deliver(captureView, state);
        }
    }

    @Override
    public void visitProcessing(State.ProcessingState processingState) {
        JalleLor.dispatch(new ProcessingCallback(processingState.getProgress(), processingState.getMessage()));
    }

    @Override
    public void visitCallback(State.CallbackState callbackState) {
        // The session is torn down before the app hears the outcome.
        finishSession();
        JalleLor.dispatch(callbackState.getCallback());
    }

    @Override
    public void visitFailed(State.FailedState failedState) {
        finishSession();
        JalleLor.dispatch(new ErrorCallback(failedState.getException()));
    }

    @Override
    public void visitFinal(State.FinalState finalState) {
        // A final state with nothing to report only tears the session down.
        finishSession();
    }

    @Override
    public void visitReadiness(State.ReadinessState readinessState) {
    }

    @Override
    public void visitShape(State.ShapeState shapeState) {
    }

    @Override
    public void visitSlow(State.SlowState slowState) {
    }

    /**
     * Teardown shared by the three ending visits: it stops scanning, closes the camera, releases
     * the session from JalleLor and closes the screen.
     */
    private void finishSession() {
        scanning = false;
        camera.close();
        JalleLor.release(this);
        CaptureView captureView = view;
        if (captureView != null) {
            captureView.finish();
        }
    }

    private JSONObject post(String path, String contentType, byte[] body) throws IOException, JSONException, ServerException {
        // Each call opens and closes its own connection, and the path, query included, is appended
        // to the streaming URL.
        HttpURLConnection connection = (HttpURLConnection) new URL(streamingUrl + path).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Both timeouts are 30 seconds; a timeout surfaces as an IOException and so becomes a
            // streaming error.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            // Statuses of 400 and up are read from the error stream, which may be null and then
            // leaves an empty body.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, which stops the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
                in.close();
            }
            // An empty body reads as {}, so a success without a body gives an empty object; a body
            // that is not JSON throws JSONException.
            JSONObject answer = new JSONObject(text.size() == 0 ? "{}" : text.toString("UTF-8"));
            if (status >= 400) {
                // For example, a 503 with an empty body throws with the code server_error and the
                // message HTTP 503.
                throw new ServerException(answer.optString("code", "server_error"), answer.optString("message", "HTTP " + status));
            }
            return answer;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Carries the code from a refused call's answer alongside its message.
     */
    private static final class ServerException extends Exception {
        final String code;

        ServerException(String code, String message) {
            super(message);
            this.code = code;
        }
    }
}
