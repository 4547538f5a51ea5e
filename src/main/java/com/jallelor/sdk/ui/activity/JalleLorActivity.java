/*
 * Full-screen capture screen that the shared CaptureManager drives through CaptureView and the
 * State visitor callbacks. onCreate fetches the manager and its options, fixes the orientation
 * before super.onCreate, inflates and binds the views, registers itself with setView, then calls
 * onViewReady and applies the UI options, font and screen settings. Readiness updates recolour the
 * oval, zoom the reticle and pick a prompt. READY with auto-start runs a two-second countdown that
 * fills the progress bar to 33 and then starts the scan; a tap starts it at once. Shape updates
 * fill the rest of the bar. A pause cancels the capture unless the permission dialog caused it,
 * and finish and onDestroy detach the view.
 */
package com.jallelor.sdk.ui.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jallelor.sdk.JalleLor;
import com.jallelor.sdk.R;
import com.jallelor.sdk.cameray.Orientation;
import com.jallelor.sdk.core.CaptureManager;
import com.jallelor.sdk.state.FrameLightingResult;
import com.jallelor.sdk.state.State;
import com.jallelor.sdk.debug.DebugSettings;
import com.jallelor.sdk.graphics.gpuimage.GPUImageView;
import com.jallelor.sdk.logging.IPLog;
import com.jallelor.sdk.screen.CaptureFeedback;
import com.jallelor.sdk.screen.ScreenController;
import com.jallelor.sdk.ui.views.OvalView;
import com.jallelor.sdk.ui.views.ProgressView;
import com.jallelor.sdk.ui.views.ReticleView;
import com.jallelor.sdk.ui.views.ShapesView;
import com.jallelor.sdk.util.FontUtils;

public final class JalleLorActivity extends Activity implements CaptureView, State.StateListener {
    private static final String TAG = "JalleLorActivity";
    private CaptureManager captureManager;
    private CountDownTimer countDownTimer;
    private CaptureFeedback frameStats;
    private GestureDetector gestureDetector;
    /**
     * Set only when the camera permission is missing at request time, so that the pause caused by
     * the system dialog does not cancel the capture; onPause clears it after every pause.
     */
    private boolean permissionRequested = false;
    private OvalView ovalView;
    private ProgressBar connectingProgress;
    private GPUImageView gpuImageView;
    private ImageView histogramView;
    private ImageView logoView;
    private JalleLor.Options options;
    private ProgressView progressView;
    private ReticleView reticleView;
    private ShapesView shapesView;
    private ScreenController screenLock;
    private DebugSettings visibilityPolicy;
    private TextView debugText;
    private TextView promptText;
    private TextView titleText;

    /**
     * A confirmed single tap drops any running countdown and starts the scan immediately; no
     * readiness status is checked here.
     */
    private class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            JalleLorActivity.this.cancelCountdown();
            JalleLorActivity.this.captureManager.startScan();
            return true;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // The gesture detector sees every touch first; normal dispatch runs only when the detector
        // reports the event unhandled.
        return this.gestureDetector.onTouchEvent(motionEvent) || super.dispatchTouchEvent(motionEvent);
    }

    public void showTitle(String str) {
        // 8 is View.GONE; this hides the connecting spinner that visitSlow shows, so the title
        // takes its place.
        this.connectingProgress.setVisibility(8);
        this.titleText.setVisibility(View.VISIBLE);
        // Announces the title only when it changes, so repeated readiness updates with the same
        // label stay silent for accessibility services.
        if (!str.equals(this.titleText.getText().toString())) {
            this.titleText.announceForAccessibility(str);
        }
        this.titleText.setText(str);
    }

    private void applyFont() {
        Typeface typeface;
        // A font resource id (anything but -1) wins over fontPath; a null or empty path leaves the
        // typeface null and both text views keep their default font.
        int i = this.options.ui.fontResource;
        if (i != -1) {
            typeface = FontUtils.loadFromResource(this, i);
        } else {
            String str = this.options.ui.fontPath;
            typeface = (str == null || str.isEmpty()) ? null : FontUtils.loadFromPath(this, this.options.ui.fontPath);
        }
        if (typeface != null) {
            FontUtils.applyTypeface(this.promptText, typeface);
            FontUtils.applyTypeface(this.titleText, typeface);
        }
    }

    private void bindViews() {
        this.ovalView = (OvalView) findViewById(R.id.jallelor__ovalView);
        this.gpuImageView = (GPUImageView) findViewById(R.id.jallelor__gpuImageView);
        this.debugText = (TextView) findViewById(R.id.jallelor__textViewDebug);
        this.shapesView = (ShapesView) findViewById(R.id.jallelor__shapesView);
        this.histogramView = (ImageView) findViewById(R.id.jallelor__imageHistogramPreView);
        this.progressView = (ProgressView) findViewById(R.id.jallelor__progressBarCaptureBottom);
        this.logoView = (ImageView) findViewById(R.id.jallelor__imageViewLogoTop);
        this.titleText = (TextView) findViewById(R.id.jallelor__titleTextView);
        this.promptText = (TextView) findViewById(R.id.jallelor__promptTextView);
        this.reticleView = (ReticleView) findViewById(R.id.jallelor__reticleView);
        this.connectingProgress = (ProgressBar) findViewById(R.id.jallelor__connecting_progressBar);
    }

    @Override
    public void finish() {
        // Detaches from the manager before finishing so it stops calling back into this activity.
        this.captureManager.setView(null);
        super.finish();
    }

    private void resetProgress() {
        // Puts the bar back to 0 after a countdown is interrupted, undoing the climb toward 33
        // that startCountdown began.
        this.progressView.animateProgress(0, 100);
    }

    @Override
    public void onBackPressed() {
        CaptureManager jalleLorCaptureManager = this.captureManager;
        if (jalleLorCaptureManager != null) {
            // The capture is cancelled before the default back handling runs.
            jalleLorCaptureManager.cancel();
        }
        super.onBackPressed();
    }

    private void startCountdown() {
        // Total 2000 ms with 1000 ms ticks; onTick does nothing, so only onFinish matters.
        // onFinish snaps the bar to exactly 33 in case the animation has not reached it, clears
        // the field so visitReadiness can start a new countdown later, and starts the scan.
        this.countDownTimer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long j) {
            }

            @Override
            public void onFinish() {
                JalleLorActivity.this.countDownTimer.cancel();
                JalleLorActivity.this.countDownTimer = null;
                JalleLorActivity.this.progressView.cancelAnimation();
                JalleLorActivity.this.progressView.setProgress(33);
                JalleLorActivity.this.captureManager.startScan();
            }
        }.start();
        // The bar animates toward 33 while the timer runs, matching the value onFinish then sets.
        this.progressView.animateProgress(33, 2000);
    }

    private void applyUiOptions() {
        // Outside portrait the title is limited to one line.
        if (!this.options.ui.orientation.isPortrait()) {
            this.titleText.setMaxLines(1);
        }
        // Debug text and histogram follow the debug setting; INVISIBLE keeps their layout space.
        this.debugText.setVisibility(this.visibilityPolicy.isDebugEnabled() ? View.VISIBLE : View.INVISIBLE);
        this.histogramView.setVisibility(this.visibilityPolicy.isDebugEnabled() ? View.VISIBLE : View.INVISIBLE);
        this.ovalView.setStrokeColor(this.options.ui.loadingTintColor);
        this.ovalView.setReticleView(this.reticleView);
        // The logo starts hidden; visitReadiness shows it on the first update that finds one
        // configured.
        this.logoView.setVisibility(View.INVISIBLE);
    }

    private void setupCapture() {
        this.screenLock = new ScreenController(getWindow());
        this.frameStats = new CaptureFeedback(this);
        if (!this.options.ui.enableScreenshots) {
            // FLAG_SECURE: blocks screenshots and screen recording
            getWindow().setFlags(8192, 8192);
        }
        // Capture keeps the screen on at full brightness; onStop turns both off again.
        this.screenLock.setKeepScreenOn(true);
        this.screenLock.setFullBrightness(true);
    }

    private void cancelCountdown() {
        CountDownTimer countDownTimer2 = this.countDownTimer;
        if (countDownTimer2 != null) {
            countDownTimer2.cancel();
            this.countDownTimer = null;
        }
    }

    @Override
    public GPUImageView getGpuImageView() {
        return this.gpuImageView;
    }

    @Override
    public Orientation getOrientation() {
        // getRotation yields 0 to 3, and multiplying by 90 gives degrees, so rotation 1 maps to
        // 90.
        return Orientation.findByDegrees(getWindowManager().getDefaultDisplay().getRotation() * 90);
    }

    @Override
    public void requestCameraPermission() {
        // 0 is PackageManager.PERMISSION_GRANTED. The request is sent either way, and its result
        // arrives in onRequestPermissionsResult under code 2001.
        if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != 0) {
            this.permissionRequested = true;
        }
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, 2001);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // getCaptureManager must return a manager here, because its options are read straight away
        // to fix the orientation.
        this.captureManager = JalleLor.getCaptureManager();
        this.options = this.captureManager.getOptions();
        setRequestedOrientation(toActivityOrientation(this.options.ui.orientation));
        super.onCreate(bundle);
        this.visibilityPolicy = new DebugSettings(this);
        this.gestureDetector = new GestureDetector(this, new TapListener());
        setContentView(R.layout.jallelor__activity_jallelor);
        bindViews();
        // Views are bound before setView so that any callback from the manager finds them ready,
        // and onViewReady follows the registration.
        this.captureManager.setView(this);
        this.captureManager.onViewReady();
        applyUiOptions();
        applyFont();
        setupCapture();
    }

    @Override
    public void setDebugText(String str) {
        // When debug mode is off the text is dropped, not stored.
        if (this.visibilityPolicy.isDebugEnabled()) {
            this.debugText.setText(str);
        }
    }

    @Override
    public void setHistogramImage(Bitmap bitmap) {
        ImageView imageView = this.histogramView;
        // A null bitmap hides the histogram; a non-null one is shown and the view's drawing cache
        // is discarded.
        if (bitmap == null) {
            imageView.setVisibility(View.INVISIBLE);
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        this.histogramView.setImageBitmap(bitmap);
        this.histogramView.destroyDrawingCache();
    }

    @Override
    protected void onDestroy() {
        this.captureManager.setView(null);
        super.onDestroy();
    }

    private void setTextOrClear(TextView textView, int i) {
        // -1 stands for no string and clears the text; any other value is used as a string
        // resource id.
        if (i == -1) {
            textView.setText("");
        } else {
            textView.setText(i);
        }
    }

    public void setPrompt(int i) {
        // Only real ids whose text differs from what is shown are announced, so repeating a prompt
        // stays silent.
        if (i != -1 && !getString(i).equals(this.promptText.getText().toString())) {
            this.promptText.announceForAccessibility(getString(i));
        }
        setTextOrClear(this.promptText, i);
    }

    /**
     * true hides the title's container and clears the prompt container's background; false shows
     * the title and puts a translucent black background behind the prompt.
     */
    public void setPromptVisible(boolean z) {
        ((View) this.titleText.getParent()).setVisibility(z ? View.INVISIBLE : View.VISIBLE);
        ((View) this.promptText.getParent()).setBackgroundColor(!z ? getResources().getColor(R.color.jallelor__translucent_black) : 0);
    }

    @Override
    public void setProgress(double d) {
        // The value is passed to the screen controller as a brightness, cast to float.
        this.screenLock.setBrightness((float) d);
    }

    @Override
    protected void onPause() {
        CaptureManager jalleLorCaptureManager = this.captureManager;
        // The permission dialog pauses the activity; that pause must not cancel the capture
        if (jalleLorCaptureManager != null && !isFinishing() && !this.permissionRequested) {
            this.captureManager.cancel();
        }
        // Cleared after each pause so that only the one pause following a permission request is
        // skipped.
        this.permissionRequested = false;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        // Results for other request codes, or empty results, are ignored; only the first entry is
        // read, since one permission is requested.
        if (i == 2001 && iArr.length > 0) {
            if (iArr[0] == PackageManager.PERMISSION_GRANTED) {
                IPLog.d(TAG, "Camera permission granted");
                this.captureManager.onCameraPermissionGranted();
                return;
            }
            IPLog.d(TAG, "Camera permission denied");
            this.captureManager.onCameraPermissionDenied();
        }
    }

    @Override
    protected void onStop() {
        IPLog.d(TAG, "*** onStop() ***");
        // When the activity leaves the screen, the GPU view is handed do__5 and the capture-time
        // screen settings are reverted.
        this.gpuImageView.do__5();
        this.screenLock.setFullBrightness(false);
        this.screenLock.setKeepScreenOn(false);
        super.onStop();
    }

    private static int toActivityOrientation(Orientation orientation) {
        switch (orientation) {
            case PORTRAIT:
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            case REVERSE_PORTRAIT:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            case LANDSCAPE:
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            case REVERSE_LANDSCAPE:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            default:
                // Any Orientation other than the four listed throws, which would abort onCreate.
                throw new IllegalStateException("Undefined Orientation");
        }
    }

    @Override
    public void visitSlow(State.SlowState slowState) {
        // The slow-connection state swaps the title for the spinner; showTitle swaps them back.
        this.titleText.setVisibility(View.GONE);
        this.connectingProgress.setVisibility(View.VISIBLE);
        // The prompt depends on whether the connection is flagged as slow.
        setPrompt(slowState.isSlow() ? R.string.jallelor__prompt_connecting_slow : R.string.jallelor__prompt_connecting);
    }

    @Override
    public void visitReadiness(State.ReadinessState readinessState) {
        String label = readinessState.getLabel();
        if (label != null) {
            showTitle(label);
        }
        // applyLogo runs on each readiness update until the logo is visible; with no logo
        // configured it stays hidden and is retried every time.
        if (!(this.logoView.getVisibility() == View.VISIBLE)) {
            applyLogo(this.options.ui);
        }
        FrameLightingResult status = readinessState.getStatus();
        switch (status) {
            case READY:
                // A countdown starts only when auto-start is enabled and none is running, so
                // repeated READY updates do not restart it.
                if (!this.options.ui.autoStartDisabled && this.countDownTimer == null) {
                    startCountdown();
                }
                this.ovalView.setStrokeColor(this.options.ui.readyTintColor);
                this.reticleView.zoomIn();
                this.frameStats.signal(CaptureFeedback.Event.READY);
                break;
            default:
                // Leaving READY mid-countdown cancels the countdown and returns the bar to 0;
                // without a countdown the bar is left alone.
                if (this.countDownTimer != null) {
                    cancelCountdown();
                    resetProgress();
                }
                this.ovalView.setStrokeColor(this.options.ui.notReadyTintColor);
                this.reticleView.zoomOut();
                break;
        }
        // The second switch picks the prompt; statuses not listed leave the current prompt
        // unchanged.
        switch (status) {
            case READY:
                if (this.options.ui.autoStartDisabled) {
                    setPrompt(R.string.jallelor__prompt_tap_to_begin);
                    return;
                } else {
                    setPrompt(R.string.jallelor__prompt_get_ready);
                    return;
                }
            case NO_FACE:
                setPrompt(R.string.jallelor__prompt_hold_still);
                return;
            case TOO_FAR:
                setPrompt(R.string.jallelor__prompt_too_far);
                return;
            case TOO_CLOSE:
                setPrompt(R.string.jallelor__prompt_too_close);
                return;
            case ROLL_TOO_LOW:
                setPrompt(R.string.jallelor__prompt_roll_too_low);
                return;
            case YAW_TOO_HIGH:
                setPrompt(R.string.jallelor__prompt_yaw_too_high);
                return;
            case YAW_TOO_LOW:
                setPrompt(R.string.jallelor__prompt_yaw_too_low);
                return;
            case PITCH_TOO_LOW:
                setPrompt(R.string.jallelor__prompt_pitch_too_low);
                return;
            case PITCH_TOO_HIGH:
                setPrompt(R.string.jallelor__prompt_pitch_too_high);
                return;
            case TOO_BRIGHT:
                setPrompt(R.string.jallelor__prompt_too_bright);
                return;
            default:
                return;
        }
    }

    private void applyLogo(JalleLor.Options.UI ui) {
        ImageView imageView;
        int i = ui.logoImageResource;
        // A resource id wins over a drawable; with neither, the logo stays invisible.
        if (i != -1) {
            this.logoView.setVisibility(View.VISIBLE);
            imageView = this.logoView;
            i = this.options.ui.logoImageResource;
        } else {
            Drawable drawable = ui.logoImageDrawable;
            if (drawable != null) {
                this.logoView.setVisibility(View.VISIBLE);
                this.logoView.setImageDrawable(this.options.ui.logoImageDrawable);
                return;
            }
            return;
        }
        imageView.setImageResource(i);
    }

    @Override
    public void visitShape(State.ShapeState shapeState) {
        // An empty shape marks the start of scanning: feedback is signalled, the oval turns white,
        // the reticle hides and setPromptVisible(true) hides the title area.
        if (shapeState.isEmptyShape()) {
            this.frameStats.signal(CaptureFeedback.Event.SCANNING);
            setPrompt(R.string.jallelor__prompt_scanning);
            this.ovalView.setStrokeColor(ContextCompat.getColor(this, R.color.jallelor__white));
            this.ovalView.setReticleHidden(true);
            setPromptVisible(true);
            return;
        }
        // After drawing the shapes, progress moves to 33.3 + size × 66.6 truncated to int, so size
        // 0.5 gives 66 and size 1.0 gives 99; the shape index is passed as the animation's second
        // argument.
        this.shapesView.setShapes(shapeState.getShape());
        // Scanning fills the remaining two thirds of the progress bar
        this.progressView.animateProgress((int) ((shapeState.getSize() * 66.6d) + 33.3d), shapeState.getIndex());
    }

    /**
     * The processing, final, failed, callback and generic states need no change to this screen.
     */
    @Override
    public void visitProcessing(State.ProcessingState processingState) {
    }

    @Override
    public void visitFinal(State.FinalState finalState) {
    }

    @Override
    public void visitFailed(State.FailedState failedState) {
    }

    @Override
    public void visitCallback(State.CallbackState callbackState) {
    }

    @Override
    public void visitState(State state) {
    }
}
