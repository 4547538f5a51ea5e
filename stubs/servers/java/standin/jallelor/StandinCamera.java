// Stand-in for the front camera under Robolectric: a shadow of Camera2Controller that opens at
// once and hands over the NV21 frames a test asks for (a bright face-like oval on a dark ground).
package standin.jallelor;

import com.jallelor.sdk.cameray.CameraFrame;
import com.jallelor.sdk.cameray.CameraInfo;
import com.jallelor.sdk.cameray.CameraType;
import com.jallelor.sdk.cameray.Orientation;
import com.jallelor.sdk.cameray.PreviewSize;
import com.jallelor.sdk.cameray.camera2.Camera2Controller;
import com.jallelor.sdk.cameray.preview.PreviewFrame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

@Implements(Camera2Controller.class)
public class StandinCamera {
    public static final int WIDTH = 320;
    public static final int HEIGHT = 240;

    private static volatile Camera2Controller.Listener listener;
    private static volatile boolean closed;

    public static void reset() {
        listener = null;
        closed = false;
    }

    public static boolean isOpen() {
        return listener != null && !closed;
    }

    public static boolean isClosed() {
        return closed;
    }

    @Implementation
    protected void open(Camera2Controller.Listener cameraListener) {
        closed = false;
        cameraListener.onCameraOpened(new CameraInfo() {
            @Override public PreviewSize getPreviewSize() { return new PreviewSize(WIDTH, HEIGHT); }
            @Override public Orientation getOrientation() { return Orientation.LANDSCAPE; }
            @Override public Float getMaxZoom() { return 4f; }
            @Override public CameraType getCameraType() { return CameraType.CAMERA2; }
        });
        // Open only once the listener has taken the camera in (its frame processor is ready).
        listener = cameraListener;
    }

    @Implementation
    protected void setAeAwbLock(boolean locked) {
    }

    @Implementation
    protected void close() {
        closed = true;
    }

    /**
     * One frame with a face oval faceWidth of the frame wide (0 for no face).
     */
    public static void deliver(float faceWidth) {
        listener.onFrame(frame(faceWidth));
    }

    static CameraFrame frame(float faceWidth) {
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(nv21, 0, WIDTH * HEIGHT, (byte) 40);
        Arrays.fill(nv21, WIDTH * HEIGHT, nv21.length, (byte) 128);
        float rx = faceWidth * WIDTH / 2;
        float ry = rx * 4 / 3;
        for (int y = 0; y < HEIGHT && rx > 0; y++) {
            for (int x = 0; x < WIDTH; x++) {
                float dx = (x - WIDTH / 2f) / rx;
                float dy = (y - HEIGHT / 2f) / ry;
                if (dx * dx + dy * dy <= 1) {
                    nv21[y * WIDTH + x] = (byte) 150;
                }
            }
        }
        return new PreviewFrame(WIDTH, HEIGHT, nv21);
    }
}
