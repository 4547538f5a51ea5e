package com.tornelia.icedroidplus.core.mobilekey.idverification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.norrilin.NorrilinCloud;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.application.IceApp;
import com.tornelia.icedroidplus.core.mobilekey.idverification.fragments.IdVerificationDocumentPhotoFragment;
import com.tornelia.icedroidplus.core.mobilekey.idverification.fragments.IdVerificationErrorFragment;
import com.tornelia.icedroidplus.core.mobilekey.idverification.fragments.IdVerificationLandingFragment;
import com.tornelia.icedroidplus.core.mobilekey.idverification.fragments.IdVerificationProgressOrResultFragment;
import com.tornelia.icedroidplus.core.mobilekey.idverification.fragments.IdVerificationSelfPhotoFragment;
import com.tornelia.icedroidplus.core.mobilekey.idverification.fragments.IdVerificationStepsFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdVerificationFlowActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantCamera() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The system starts the providers the manifest declares; Picasso finds its context through its own.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    private static Activity launch(boolean useNorrilin) {
        Intent intent = new IdVerificationFlowActivity.IdVerificationFlowContract().createIntent(
                RuntimeEnvironment.getApplication(), new IdVerificationFlowActivity.IdVerificationFlowParameters("r1", useNorrilin));
        ActivityController<IdVerificationFlowActivity> controller = Robolectric.buildActivity(IdVerificationFlowActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Runs the main looper (and lets the background threads work) until the condition holds, 20 s at most. */
    private static <T> T await(Supplier<T> found) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        T value = null;
        while (System.currentTimeMillis() < end && (value = found.get()) == null) {
            idle();
            Thread.sleep(10);
        }
        assertNotNull("did not happen", value);
        return value;
    }

    @SuppressWarnings("unchecked")
    private static <F extends Fragment> F find(FragmentManager manager, Class<F> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) return (F) fragment;
            F child = fragment.isAdded() ? find(fragment.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    private static <F extends Fragment> F await(Activity activity, Class<F> type) throws InterruptedException {
        return await(() -> find(((IdVerificationFlowActivity) activity).getSupportFragmentManager(), type));
    }

    private static View visible(Fragment fragment, int id) throws InterruptedException {
        return await(() -> {
            View view = fragment.requireView().findViewById(id);
            return view.isShown() && view.hasOnClickListeners() ? view : null;
        });
    }

    private static void click(Fragment fragment, int id) throws InterruptedException {
        visible(fragment, id).performClick();
        idle();
    }

    /** Answers the camera screen the flow opened last with a picture saved as a JPEG file. */
    private void takePicture(Activity activity, Bitmap picture) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = await(shadow::getNextStartedActivityForResult);
        assertEquals(TakeIdPictureActivity.class.getName(), started.intent.getComponent().getClassName());
        File file = new File(app.getCacheDir(), "picture-" + System.nanoTime() + ".jpeg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    /** Hosts the steps the way the flow does once the SDK's (always refused) authorisation has passed. */
    public static class BehindTheCheck extends androidx.appcompat.app.AppCompatActivity
            implements IdVerificationFlow, IdVerificationStepsFragment.IdVerificationStepsFragmentListener {
        boolean finished;
        @Override protected void onCreate(android.os.Bundle state) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(state);
            setContentView(R.layout.activity_id_validation);
            getSupportFragmentManager().beginTransaction().replace(R.id.idValidationFragment, new IdVerificationStepsFragment()).commitNow();
        }
        @Override public String getReservationId() { return "r2"; }
        @Override public boolean getShouldUseNorrilin() { return true; }
        @Override public void showProgress(boolean visible, String text) {}
        @Override public void finishIdValidationButtonClicked() { finished = true; }
    }

    private static void grantImageProcessor(Application app) throws Exception {
        NorrilinCloud.start();
        com.norrilin.acuantcommon.initializer.SecureAuthorizations granted = com.norrilin.acuantcommon.model.Credential.get().secureAuthorizations;
        java.lang.reflect.Field basicAuth = com.norrilin.acuantcommon.initializer.SecureAuthorizations.class.getDeclaredField("basicAuth");
        basicAuth.setAccessible(true);
        basicAuth.setBoolean(granted, true);
        new com.norrilin.acuantimagepreparation.initializer.ImageProcessorInitializer().initialize(com.norrilin.acuantcommon.model.Credential.get(), app,
                new com.norrilin.acuantcommon.initializer.INorrilinPackageCallback() {
                    @Override public void onInitializeFailed(java.util.List<? extends com.norrilin.acuantcommon.model.Error> error) {}
                    @Override public void onInitializeSuccess() {}
                });
    }

    /** Answers the document camera with a photo, as its result code 1 and image path. */
    private void documentCamera(Activity activity, Bitmap photo) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = await(shadow::getNextStartedActivityForResult);
        assertEquals(com.norrilin.acuantcamera.camera.NorrilinCameraActivity.class.getName(), started.intent.getComponent().getClassName());
        File file = new File(app.getCacheDir(), "photo-" + System.nanoTime() + ".jpeg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        shadow.receiveResult(started.intent, 1, new Intent().putExtra(com.norrilin.acuantcamera.constant.Constants.NORRILIN_EXTRA_IMAGE_URL, file.getAbsolutePath()));
        idle();
    }

    @Test
    public void blurredDocumentPhotoAsksAgain() throws Exception {
        grantImageProcessor(app);
        BehindTheCheck activity = Robolectric.buildActivity(BehindTheCheck.class).setup().get();
        idle();
        IdVerificationStepsFragment steps = find(activity.getSupportFragmentManager(), IdVerificationStepsFragment.class);
        click(steps, R.id.startButton);
        IdVerificationDocumentPhotoFragment document = await(() -> find(activity.getSupportFragmentManager(), IdVerificationDocumentPhotoFragment.class));
        click(document, R.id.shutterButton);
        Bitmap sharp = NorrilinCloud.photo(1200, 800, 172, 130, 856, 540);
        documentCamera(activity, Bitmap.createScaledBitmap(Bitmap.createScaledBitmap(sharp, 60, 40, true), 1200, 800, true));
        click(document, R.id.retakeButton);
        documentCamera(activity, sharp);
        visible(document, R.id.confirmButton);
    }

    @Test
    public void documentFrontAndBackGoToTheLastNameMatchAndAMismatchShowsItsError() throws Exception {
        grantImageProcessor(app);
        IceApp.get(app).matchOk = false;
        BehindTheCheck activity = Robolectric.buildActivity(BehindTheCheck.class).setup().get();
        idle();
        click(find(activity.getSupportFragmentManager(), IdVerificationStepsFragment.class), R.id.startButton);
        IdVerificationDocumentPhotoFragment front = await(() -> find(activity.getSupportFragmentManager(), IdVerificationDocumentPhotoFragment.class));
        click(front, R.id.shutterButton);
        documentCamera(activity, NorrilinCloud.photo(1200, 800, 172, 130, 856, 540));
        click(front, R.id.confirmButton);
        // The ID card's classification asks for its back side.
        IdVerificationDocumentPhotoFragment back = await(() -> {
            for (Fragment f : front.getChildFragmentManager().getFragments()) if (f instanceof IdVerificationDocumentPhotoFragment && f.getView() != null) return (IdVerificationDocumentPhotoFragment) f;
            return null;
        });
        click(back, R.id.shutterButton);
        documentCamera(activity, NorrilinCloud.photo(1200, 800, 172, 130, 856, 540));
        click(back, R.id.confirmButton);
        IdVerificationProgressOrResultFragment result = await(() -> find(back.getChildFragmentManager(), IdVerificationProgressOrResultFragment.class));
        visible(result, R.id.continueButton);
        assertTrue(result.requireView().findViewById(R.id.errorLayout).isShown());
        StringBuilder names = new StringBuilder();
        for (Object[] call : IceApp.get(app).calls) names.append(call[0]).append(' ');
        assertTrue(names.toString(), names.toString().contains("lastName"));
    }

    @Test
    public void missingCredentialsShowTheInitialisationError() throws Exception {
        Activity activity = launch(true);
        IdVerificationErrorFragment error = await(activity, IdVerificationErrorFragment.class);
        click(error, R.id.retryButton);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void captureOnlyKeepsDocumentAndSelfieWithTheReservation() throws Exception {
        Activity activity = launch(false);
        click(await(activity, IdVerificationLandingFragment.class), R.id.confirmButton);
        IdVerificationStepsFragment steps = await(activity, IdVerificationStepsFragment.class);
        click(steps, R.id.startButton);

        IdVerificationDocumentPhotoFragment document = await(activity, IdVerificationDocumentPhotoFragment.class);
        click(document, R.id.shutterButton);
        takePicture(activity, NorrilinCloud.card(856, 540));
        click(document, R.id.confirmButton);
        click(await(activity, IdVerificationProgressOrResultFragment.class), R.id.continueButton);

        click(steps, R.id.startButton);
        IdVerificationSelfPhotoFragment selfie = await(activity, IdVerificationSelfPhotoFragment.class);
        click(selfie, R.id.selfieShutterButton);
        takePicture(activity, NorrilinCloud.card(480, 640));
        click(await(activity, IdVerificationProgressOrResultFragment.class), R.id.continueButton);
        click(steps, R.id.startButton);

        assertTrue(activity.isFinishing());
        assertEquals(2, shadowOf(activity).getResultCode());
        File folder = new File(app.getFilesDir(), "reservation-attachments/r1");
        assertTrue(new File(folder, "CapturedDocumentPhoto-r1.jpg").length() > 0);
        assertTrue(new File(folder, "CapturedSelfiePhoto-r1.jpg").length() > 0);
        StringBuilder names = new StringBuilder();
        for (Object[] call : IceApp.get(app).calls) names.append(call[0]).append(' ');
        assertTrue(names.toString(), names.toString().contains("saveIdDocumentAttachment") && names.toString().contains("saveSelfieFileAttachment"));
    }
}
