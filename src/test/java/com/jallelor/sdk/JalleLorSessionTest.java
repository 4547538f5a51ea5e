/*
 * Drives a face-capture session end to end under Robolectric. JalleLor.launch queues an intent,
 * and the test builds JalleLorActivity from it. It then supplies the camera permission result,
 * frames and taps by hand, and reads the prompt text and the listener's recorded events.
 * StandinCamera and StandinFaceDetector are installed as shadows, and
 * StandinCamera.deliver(faceWidth) is how each frame enters. A new CaptureServer per test knows
 * which tokens exist, which device registered and whether a scan passed. waitFor waits in real
 * time for work on other threads, while frames and taps advance the paused main looper's clock, so
 * the timing-driven steps repeat exactly.
 */
package com.jallelor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.jallelor.sdk.ui.activity.JalleLorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.jallelor.CaptureServer;
import standin.jallelor.StandinCamera;
import standin.jallelor.StandinFaceDetector;

/**
 * A face-capture session from the facade: the capture screen, the camera stand-in's frames, the
 * capture-server stand-in, and what the listener hears.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandinCamera.class, StandinFaceDetector.class})
public class JalleLorSessionTest {
    // Each callback appends one string, so an assertion checks both which callbacks came and in
    // what order. onProcessing drops its progress and message, so every call adds the same
    // "processing" entry.
    private final List<String> events = new ArrayList<>();
    private final JalleLor.Listener listener = new JalleLor.Listener() {
        @Override public void onCancelled() { events.add("cancelled"); }
        @Override public void onError(JalleLorException e) { events.add("error " + e.getReason() + " " + e.getMessage()); }
        @Override public void onFailure(String code, String message) { events.add("failure " + code); }
        @Override public void onProcessing(double progress, String message) { events.add("processing"); }
        @Override public void onSuccess(String token) { events.add("success " + token); }
    };
    private Application app;
    private CaptureServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the high 16 bits, so 0x20000 reports OpenGL ES
        // 2.0 to anything that reads the device configuration from ActivityManager.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        // StandinCamera is called through static methods, so its open and closed state outlives a
        // test unless it is reset here.
        StandinCamera.reset();
        server = new CaptureServer();
        // The listener is registered before any launch, so the first callback of every session is
        // recorded.
        JalleLor.registerListener(listener);
    }

    @After
    public void tearDown() {
        // A test that ends mid-session leaves a capture manager set. Cancelling it and idling the
        // main looper lets the cancel path finish before the listener is removed and the server
        // closes.
        if (JalleLor.getCaptureManager() != null) {
            JalleLor.getCaptureManager().cancel();
            shadowOf(Looper.getMainLooper()).idle();
        }
        JalleLor.unregisterListener(listener);
        server.close();
    }

    @Test
    public void sessionWalksItsStatesStreamsTheScanAndReportsSuccess() {
        String token = server.createSession();
        JalleLor.Options options = new JalleLor.Options();
        // With auto start disabled, the scan begins only on a tap, which lets the test see the
        // tap-to-begin prompt first.
        options.ui.autoStartDisabled = true;
        JalleLorActivity activity = launch(token, options);
        // Until a permission result arrives, the screen shows the connecting prompt.
        assertEquals(activity.getString(R.string.jallelor__prompt_connecting), prompt(activity));

        grant(activity, PackageManager.PERMISSION_GRANTED);
        waitFor(StandinCamera::isOpen);
        // Granting the permission opens the camera and registers this device with the server under
        // the token.
        assertNotNull(server.deviceId(token));

        // Ten frames at a face width of 0.2 (one second of looper time) settle on the too-far
        // prompt. Ten at 0.5 then settle on tap-to-begin.
        frames(0.2f, 10);
        assertEquals(activity.getString(R.string.jallelor__prompt_too_far), prompt(activity));
        frames(0.5f, 10);
        assertEquals(activity.getString(R.string.jallelor__prompt_tap_to_begin), prompt(activity));

        tap(activity);
        assertEquals(activity.getString(R.string.jallelor__prompt_scanning), prompt(activity));

        // Thirteen frames give the scan 1.3 s of looper time. The verdict comes back from the
        // server off the main thread, hence waitFor.
        frames(0.5f, 13);
        waitFor(() -> events.contains("success " + token));
        // Exactly one processing event comes before success, and nothing else is heard.
        assertEquals(List.of("processing", "success " + token), events);
        assertTrue(server.passed(token));
        // Success finishes the activity, closes the camera and clears the facade's capture
        // manager, which is what lets a later launch through.
        assertTrue(activity.isFinishing());
        assertTrue(StandinCamera.isClosed());
        assertNull(JalleLor.getCaptureManager());
    }

    @Test
    public void aScanWhoseFramesShowNoFaceFails() {
        String token = server.createSession();
        JalleLor.Options options = new JalleLor.Options();
        options.ui.autoStartDisabled = true;
        JalleLorActivity activity = launch(token, options);
        grant(activity, PackageManager.PERMISSION_GRANTED);
        waitFor(StandinCamera::isOpen);
        frames(0.5f, 10);
        tap(activity);
        // After the tap, frames with a face width of 0 end in a failure with code no_face, and the
        // server records no pass.
        frames(0f, 13);
        waitFor(() -> events.contains("failure no_face"));
        assertFalse(server.passed(token));
    }

    @Test
    public void backCancelsTheSessionAndASecondLaunchMeanwhileIsRefused() {
        JalleLorActivity activity = launch(server.createSession());
        // The running manager is kept to show that a refused launch leaves it in place.
        Object running = JalleLor.getCaptureManager();
        // A second launch while a session runs is refused at once through onError, with reason
        // CAPTURE_ALREADY_ACTIVE_ERROR and a null message.
        JalleLor.launch(app, server.url(), server.createSession(), null);
        assertEquals(List.of("error CAPTURE_ALREADY_ACTIVE_ERROR null"), events);
        assertSame(running, JalleLor.getCaptureManager());

        // Back cancels the running session, so "cancelled" follows the earlier error as the second
        // event.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancelled", events.get(1));
        assertTrue(activity.isFinishing());
        assertNull(JalleLor.getCaptureManager());
    }

    @Test
    public void deniedCameraPermissionReportsItsError() {
        JalleLorActivity activity = launch(server.createSession());
        // A denied result ends the session with the localized denial message, and the camera is
        // never open.
        grant(activity, PackageManager.PERMISSION_DENIED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("error CAMERA_PERMISSION_DENIED "
                + app.getString(R.string.jallelor__error_camera_permission_denied_message_android)), events);
        assertTrue(activity.isFinishing());
        assertFalse(StandinCamera.isOpen());
    }

    @Test
    public void aTokenTheServerDoesNotKnowEndsInAStreamingError() {
        // The server never created this token, so the session ends in STREAMING_ERROR carrying the
        // server's "Unknown session" message.
        JalleLorActivity activity = launch("not-a-session");
        grant(activity, PackageManager.PERMISSION_GRANTED);
        waitFor(() -> !events.isEmpty());
        assertEquals(List.of("error STREAMING_ERROR Unknown session"), events);
        assertFalse(StandinCamera.isOpen());
        assertTrue(activity.isFinishing());
    }

    private JalleLorActivity launch(String token) {
        return launch(token, new JalleLor.Options());
    }

    private JalleLorActivity launch(String token, JalleLor.Options options) {
        JalleLor.launch(app, server.url(), token, options);
        // JalleLor.launch only starts an activity on the application. The test takes that intent
        // from the shadow, checks its target and builds the activity itself; setup() runs it
        // through create, start and resume.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(JalleLorActivity.class.getName(), started.getComponent().getClassName());
        JalleLorActivity activity = Robolectric.buildActivity(JalleLorActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void grant(JalleLorActivity activity, int result) {
        // Hands the result straight to the activity, with no system dialog, using request code
        // 2001 for the CAMERA permission.
        activity.onRequestPermissionsResult(2001, new String[]{Manifest.permission.CAMERA}, new int[]{result});
    }

    private static void tap(JalleLorActivity activity) {
        long down = SystemClock.uptimeMillis();
        // Down and up land at (100, 100), 50 ms apart, with no meta state. The wait after up runs
        // past the double-tap timeout, so tap handling that waits out that window has run before
        // the prompt is read.
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
    }

    private static String prompt(JalleLorActivity activity) {
        return ((TextView) activity.findViewById(R.id.jallelor__promptTextView)).getText().toString();
    }

    /**
     * Frames 100 ms apart, as long as the readiness debounce needs.
     */
    private static void frames(float faceWidth, int count) {
        // Each frame is followed by 100 ms of looper time, so count frames span count × 100 ms;
        // for example, 10 frames cover one second.
        for (int i = 0; i < count; i++) {
            StandinCamera.deliver(faceWidth);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void waitFor(BooleanSupplier condition) {
        // The 10 s deadline is wall-clock time. Each pass runs posted main-looper work, then
        // sleeps 20 ms so other threads can progress. A pass past the deadline fails with "timed
        // out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle runs whatever was posted alongside the change that satisfied the
        // condition.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
