package com.tornelia.icedroidplus.core.mobilekey.idverification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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

import com.allatro.auth.AllatroBaseCredentialsProvider;
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx;
import com.google.gson.JsonObject;
import com.norrilin.NorrilinCloud;
import com.norrilin.acuantcommon.initializer.INorrilinPackageCallback;
import com.norrilin.acuantcommon.initializer.SecureAuthorizations;
import com.norrilin.acuantcommon.model.Credential;
import com.norrilin.acuantimagepreparation.initializer.ImageProcessorInitializer;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.application.IceAllatroGlue;
import com.tornelia.icedroidplus.core.application.IceApp;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.mobilekey.AllatroSdkParams;
import com.tornelia.icedroidplus.core.mobilekey.idverification.fragments.IdVerificationDocumentPhotoFragment;
import com.tornelia.icedroidplus.core.mobilekey.idverification.fragments.IdVerificationErrorFragment;
import com.tornelia.icedroidplus.core.mobilekey.idverification.fragments.IdVerificationLandingFragment;
import com.tornelia.icedroidplus.core.mobilekey.idverification.fragments.IdVerificationProgressOrResultFragment;
import com.tornelia.icedroidplus.core.mobilekey.idverification.fragments.IdVerificationSelfPhotoFragment;
import com.tornelia.icedroidplus.core.mobilekey.idverification.fragments.IdVerificationStepsFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import standin.allatro.AllatroBackend;
import standin.norrilin.NorrilinCloudServer;

/** ID verification: the flow activity against the ID-capture cloud stand-in, and its steps with the SDK's ID match. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdVerificationFlowActivityTest {
    private static final String REDIRECT = "ice://auth";
    private final Application app = RuntimeEnvironment.getApplication();
    private NorrilinCloudServer cloud;
    private AllatroBackend backend;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The system starts the providers the manifest declares; Picasso finds its context through its own.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // The SDK keeps one credential for the process: every test's flow reaches the same cloud stand-in.
        cloud = NorrilinCloud.start();
    }

    @After
    public void tearDown() {
        if (backend != null) backend.close();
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

    private static <F extends Fragment> F await(androidx.fragment.app.FragmentActivity activity, Class<F> type) throws InterruptedException {
        return await(() -> find(activity.getSupportFragmentManager(), type));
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

    private File jpeg(Bitmap picture) throws Exception {
        File file = new File(app.getCacheDir(), "picture-" + System.nanoTime() + ".jpeg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Answers the camera screen of the given class that the flow opened last. */
    private void answer(Activity activity, Class<?> camera, int resultCode, Intent result) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = await(shadow::getNextStartedActivityForResult);
        assertEquals(camera.getName(), started.intent.getComponent().getClassName());
        shadow.receiveResult(started.intent, resultCode, result);
        idle();
    }

    /** The app's own camera (capture only): the picture's file as the result's data. */
    private void takePicture(Activity activity, Bitmap picture) throws Exception {
        answer(activity, TakeIdPictureActivity.class, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(picture))));
    }

    /** The document camera: result code 1 and the image's path. */
    private void documentCamera(Activity activity, Bitmap photo) throws Exception {
        answer(activity, com.norrilin.acuantcamera.camera.NorrilinCameraActivity.class, 1,
                new Intent().putExtra(com.norrilin.acuantcamera.constant.Constants.NORRILIN_EXTRA_IMAGE_URL, jpeg(photo).getAbsolutePath()));
    }

    /** Hosts the steps the way the flow does once the SDK's (always refused) authorisation has passed. */
    public static class BehindTheCheck extends androidx.appcompat.app.AppCompatActivity
            implements IdVerificationFlow, IdVerificationStepsFragment.IdVerificationStepsFragmentListener {
        static String reservation;
        boolean finished;
        @Override protected void onCreate(android.os.Bundle state) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(state);
            setContentView(R.layout.activity_id_validation);
            getSupportFragmentManager().beginTransaction().replace(R.id.idValidationFragment, new IdVerificationStepsFragment()).commitNow();
        }
        @Override public String getReservationId() { return reservation; }
        @Override public boolean getShouldUseNorrilin() { return true; }
        @Override public void showProgress(boolean visible, String text) {}
        @Override public void finishIdValidationButtonClicked() { finished = true; }
    }

    /**
     * Behind the check: the SDK's credential on the cloud stand-in with the authorisation the refused
     * check would have granted, and the guest's reservation on the key backend, signed in through the glue.
     */
    private BehindTheCheck behindTheCheck() throws Exception {
        java.lang.reflect.Field basicAuth = SecureAuthorizations.class.getDeclaredField("basicAuth");
        basicAuth.setAccessible(true);
        basicAuth.setBoolean(Credential.get().secureAuthorizations, true);
        new ImageProcessorInitializer().initialize(Credential.get(), app, new INorrilinPackageCallback() {
            @Override public void onInitializeFailed(List<? extends com.norrilin.acuantcommon.model.Error> error) {}
            @Override public void onInitializeSuccess() {}
        });

        backend = new AllatroBackend();
        backend.registerClient("ice", "secret", REDIRECT);
        String user = backend.addUser("Ana", "Lima", "ana@guest.example");
        String hotel = backend.addAffiliate("Harbor House", "Toronto", "CA", new JsonObject());
        String location = backend.addLocation(hotel, "Room 1201", "salto_lock");
        BehindTheCheck.reservation = backend.addReservation(hotel, location, "C-1", "Ana", "Lima", "+14165550100",
                "2026-12-14T15:00:00Z", "2099-12-20T11:00:00Z", "reserved");
        backend.giveReservation(BehindTheCheck.reservation, user);
        IceAllatroGlue glue = IceApp.get(app).getIceAllatroGlue();
        glue.getAllatroSdkParamsPersister().saveAllatroSdkParams(new AllatroSdkParams("ice", "secret", REDIRECT, backend.url(), backend.url()));
        glue.initCredentialsProvider();
        await(glue::getCredentialsProvider);
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "/oauth/authorize?client_id=ice&response_type=code&redirect_uri="
                + Uri.encode(REDIRECT) + "&user=" + user).openConnection();
        c.setInstanceFollowRedirects(false);
        ((AllatroBaseCredentialsProvider) glue.getCredentialsProvider())
                .performAuth(Uri.parse(c.getHeaderField("Location")).getQueryParameter("code")).blockingAwait();

        BehindTheCheck activity = Robolectric.buildActivity(BehindTheCheck.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Front and back of an ID card through the document camera; the back's screen opens once the front
     * is classified, and the document read into the cloud's instance is the one with lastName.
     */
    private IdVerificationProgressOrResultFragment documentFrontAndBack(BehindTheCheck activity, String lastName, boolean blurredFirst) throws Exception {
        click(await(activity, IdVerificationStepsFragment.class), R.id.startButton);
        IdVerificationDocumentPhotoFragment front = await(activity, IdVerificationDocumentPhotoFragment.class);
        click(front, R.id.shutterButton);
        Bitmap sharp = NorrilinCloud.photo(1200, 800, 172, 130, 856, 540);
        if (blurredFirst) {
            documentCamera(activity, Bitmap.createScaledBitmap(Bitmap.createScaledBitmap(sharp, 60, 40, true), 1200, 800, true));
            assertFalse(front.requireView().findViewById(R.id.confirmButton).isShown());
            click(front, R.id.retakeButton);
        }
        documentCamera(activity, sharp);
        click(front, R.id.confirmButton);
        // The ID card's classification asks for its back side.
        IdVerificationDocumentPhotoFragment back = await(() -> find(front.getChildFragmentManager(), IdVerificationDocumentPhotoFragment.class));
        java.lang.reflect.Field instance = IdVerificationDocumentPhotoFragment.class.getDeclaredField("documentInstanceID");
        instance.setAccessible(true);
        backend.addDocument((String) instance.get(back), lastName);
        click(back, R.id.shutterButton);
        documentCamera(activity, sharp);
        click(back, R.id.confirmButton);
        return await(() -> find(back.getChildFragmentManager(), IdVerificationProgressOrResultFragment.class));
    }

    @Test
    public void theRefusedAuthorisationShowsTheInitialisationError() throws Exception {
        IceCache.put(app, "norrilinSdkUsername", "guest");
        IceCache.put(app, "norrilinSdkPassword", "secret");
        IceCache.put(app, "norrilinSdkSubscription", "subscription-1");
        IceCache.put(app, "norrilinSdkEndpoint", cloud.baseUrl());
        GlobalSettings.getInstance().init(app);
        int refused = cloud.refusedAuthorizations();
        // The SDK sets its one credential only when it has none: here the activity sets it from the settings.
        java.lang.reflect.Field held = Credential.class.getDeclaredField("credential");
        held.setAccessible(true);
        held.set(null, null);
        Activity activity = launch(true);
        IdVerificationErrorFragment error = await((IdVerificationFlowActivity) activity, IdVerificationErrorFragment.class);
        assertEquals(refused + 1, cloud.refusedAuthorizations());
        click(error, R.id.retryButton);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theDocumentIsMatchedByLastNameAndTheSelfieThroughTheSdk() throws Exception {
        BehindTheCheck activity = behindTheCheck();
        backend.addDocumentFace(BehindTheCheck.reservation, NorrilinCloud.jpeg(NorrilinCloud.card(300, 400)));
        IdVerificationProgressOrResultFragment documentResult = documentFrontAndBack(activity, "Lima", true);
        click(documentResult, R.id.continueButton);

        click(await(activity, IdVerificationStepsFragment.class), R.id.startButton);
        IdVerificationSelfPhotoFragment selfie = await(activity, IdVerificationSelfPhotoFragment.class);
        click(selfie, R.id.selfieShutterButton);
        answer(activity, com.norrilin.acuantfacecapture.FaceCaptureActivity.class, 2,
                new Intent().putExtra("outputUrl", jpeg(NorrilinCloud.card(480, 640)).getAbsolutePath()));
        IdVerificationProgressOrResultFragment selfieResult = await(() -> find(selfie.getChildFragmentManager(), IdVerificationProgressOrResultFragment.class));
        click(selfieResult, R.id.continueButton);
        click(await(activity, IdVerificationStepsFragment.class), R.id.startButton);

        assertTrue(activity.finished);
        assertTrue(backend.reservation(BehindTheCheck.reservation).getAsJsonObject("attributes").get("is_id_verified").getAsBoolean());
        String requests = backend.requests.toString();
        assertTrue(requests, requests.contains("norrilin_name_match") && requests.contains("norrilin_face_match"));
    }

    @Test
    public void aDocumentOfAnotherNameShowsTheMatchError() throws Exception {
        BehindTheCheck activity = behindTheCheck();
        IdVerificationProgressOrResultFragment result = documentFrontAndBack(activity, "Moreau", false);
        visible(result, R.id.continueButton);
        assertTrue(result.requireView().findViewById(R.id.errorLayout).isShown());
        assertFalse(backend.reservation(BehindTheCheck.reservation).getAsJsonObject("attributes").get("is_id_verified").getAsBoolean());
    }

    @Test
    public void aSelfieErrorRestoredAfterRotationGoesBackToTheSelfieScreen() throws Exception {
        ActivityController<IdVerificationFlowActivity> controller = Robolectric.buildActivity(IdVerificationFlowActivity.class,
                new IdVerificationFlowActivity.IdVerificationFlowContract().createIntent(app, new IdVerificationFlowActivity.IdVerificationFlowParameters("r1", false))).setup();
        IdVerificationFlowActivity activity = controller.get();
        click(await(activity, IdVerificationLandingFragment.class), R.id.confirmButton);
        click(await(activity, IdVerificationStepsFragment.class), R.id.startButton);
        IdVerificationDocumentPhotoFragment document = await(activity, IdVerificationDocumentPhotoFragment.class);
        click(document, R.id.shutterButton);
        takePicture(activity, NorrilinCloud.card(856, 540));
        click(document, R.id.confirmButton);
        click(await(activity, IdVerificationProgressOrResultFragment.class), R.id.continueButton);
        click(await(activity, IdVerificationStepsFragment.class), R.id.startButton);
        click(await(activity, IdVerificationSelfPhotoFragment.class), R.id.selfieShutterButton);
        answer(activity, TakeIdPictureActivity.class, Activity.RESULT_CANCELED, null);
        await(activity, IdVerificationErrorFragment.class);

        controller.recreate();
        idle();
        assertNull(find(controller.get().getSupportFragmentManager(), IdVerificationErrorFragment.class));
        visible(find(controller.get().getSupportFragmentManager(), IdVerificationSelfPhotoFragment.class), R.id.selfieShutterButton);
    }

    @Test
    public void captureOnlyKeepsDocumentAndSelfieWithTheReservation() throws Exception {
        IdVerificationFlowActivity activity = (IdVerificationFlowActivity) launch(false);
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
        AllatroMobileSdkWithRx.CheckInRequestAttachmentsMap kept =
                IceApp.get(app).getIceAllatroGlue().getMobileKeyStatePersister().getReservationAttachments("r1")
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io()).blockingGet();
        assertTrue(new File(kept.getIdDocument().getContent().getPath()).length() > 0);
        assertTrue(new File(kept.getSelfie().getContent().getPath()).length() > 0);
        assertEquals("CapturedSelfiePhoto-r1.jpg", kept.getSelfie().getName());
    }
}
