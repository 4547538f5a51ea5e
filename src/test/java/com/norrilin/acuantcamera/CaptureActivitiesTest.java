/*
 * Drives the two capture activities under Robolectric with native graphics. The test reaches the
 * activity's camera holder by reflection and pushes NV21 preview frames through ShadowCamera's
 * preview callback. It then clicks the capture button and reads the result the activity set. The
 * document camera is checked for its box overlay and the saved picture. The face capture is
 * checked for refusing a dark frame, returning a bright one, and cancelling on back.
 */
package com.norrilin.acuantcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.View;

import com.norrilin.acuantcamera.camera.NorrilinCameraActivity;
import com.norrilin.acuantcamera.camera.NorrilinCameraOptions;
import com.norrilin.acuantcamera.constant.Constants;
import com.norrilin.acuantfacecapture.FaceCaptureActivity;
import com.norrilin.acuanthgliveness.model.FaceCapturedImage;
import com.tornelia.icedroidplus.core.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.jallelor.StandinFaceDetector;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivitiesTest {

    /**
     * The stand-in source of frames: hands one NV21 preview frame to the activity's open camera, a
     * card of luminance light on a dark ground (40: a dark frame).
     */
    private static void deliverFrame(Activity activity, int light) throws Exception {
        Object frameCamera = read(activity, "camera");
        Camera camera = (Camera) read(frameCamera, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full-size luminance plane followed by interleaved chroma at a quarter of
        // the size, so the buffer is width × height × 3/2. A 640 × 480 preview takes 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // The bounds are strict, so the card covers only the inside of the middle half: x
                // 161–479 and y 121–359 for 640 × 480.
                boolean card = x > size.width / 4 && x < size.width * 3 / 4 && y > size.height / 4 && y < size.height * 3 / 4;
                nv21[y * size.width + x] = (byte) (card ? light : 40);
            }
        }
        // With every chroma byte at 128, each pixel decodes to a grey set by its luminance alone.
        java.util.Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    private static Object read(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException. setAccessible lets private fields be read.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void documentCameraReturnsTheCapturedImage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NorrilinCameraActivity.class)
                .putExtra(Constants.NORRILIN_EXTRA_CAMERA_OPTIONS,
                        new NorrilinCameraOptions.DocumentCameraOptionsBuilder().setAllowBox(true).setAutoCapture(false).build());
        NorrilinCameraActivity activity = Robolectric.buildActivity(NorrilinCameraActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.norrilinDocumentBox).getVisibility());

        deliverFrame(activity, 220);
        activity.findViewById(R.id.norrilinCaptureButton).performClick();

        assertTrue(activity.isFinishing());
        // The activity finishes with result code 1 and puts the saved file's path under
        // NORRILIN_EXTRA_IMAGE_URL.
        assertEquals(1, shadowOf(activity).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getStringExtra(Constants.NORRILIN_EXTRA_IMAGE_URL));
        assertEquals(640, saved.getWidth());
        // Because chroma is neutral, the red channel tracks luminance. The centre pixel lies on
        // the card (220), and (20, 20) lies on the dark ground (40).
        assertTrue(Color.red(saved.getPixel(320, 240)) > 180);
        assertTrue(Color.red(saved.getPixel(20, 20)) < 60);
    }

    @Test
    @Config(shadows = StandinFaceDetector.class)
    public void faceCaptureReturnsTheFaceOrCancels() throws Exception {
        FaceCaptureActivity activity = Robolectric.buildActivity(FaceCaptureActivity.class).setup().get();
        deliverFrame(activity, 40);
        activity.findViewById(R.id.norrilinCaptureButton).performClick();
        // A click on a dark frame does not finish the activity.
        assertFalse(activity.isFinishing());

        deliverFrame(activity, 220);
        activity.findViewById(R.id.norrilinCaptureButton).performClick();

        // After a bright frame, the click finishes with code 2, a decodable file path under
        // "outputUrl" and a bitmap held by FaceCapturedImage.
        assertEquals(2, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("outputUrl");
        assertNotNull(BitmapFactory.decodeFile(path));
        assertNotNull(FaceCapturedImage.Companion.getBitmapImage());

        // A new activity that has seen no frame finishes on back with result code 4.
        FaceCaptureActivity cancelled = Robolectric.buildActivity(FaceCaptureActivity.class).setup().get();
        cancelled.onBackPressed();
        assertTrue(cancelled.isFinishing());
        assertEquals(4, shadowOf(cancelled).getResultCode());
    }
}
