/*
 * Checks that refused authorisations reach the app's callbacks as errors. The refusal comes from
 * NorrilinCloudServer and is checked through NorrilinInitializer.initialize, and through
 * ImageProcessorInitializer and NorrilinImagePreparation.init called directly. The server is
 * shared and counts refusals across tests, so each test reads the count first and expects exactly
 * one more.
 */
package com.norrilin.acuantcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.robolectric.RuntimeEnvironment;

import com.norrilin.NorrilinCloud;
import com.norrilin.acuantcommon.initializer.INorrilinPackageCallback;
import com.norrilin.acuantcommon.initializer.NorrilinInitializer;
import com.norrilin.acuantcommon.initializer.SecureAuthorizations;
import com.norrilin.acuantcommon.model.Credential;
import com.norrilin.acuantcommon.model.Error;
import com.norrilin.acuantimagepreparation.NorrilinImagePreparation;
import com.norrilin.acuantimagepreparation.initializer.ImageProcessorInitializer;
import com.norrilin.acuantimagepreparation.background.EvaluateImageListener;
import com.norrilin.acuantimagepreparation.model.CroppingData;
import com.norrilin.acuantimagepreparation.model.NorrilinImage;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.norrilin.NorrilinCloudServer;

@RunWith(RobolectricTestRunner.class)
public class NorrilinInitializerTest {

    /** The account authorisation refuses: the failure, not a success, reaches the app's callback. */
    @Test
    public void initializeIsRefusedByTheAuthorization() throws Exception {
        NorrilinCloudServer server = NorrilinCloud.start();
        int refusedBefore = server.refusedAuthorizations();
        AtomicReference<List<? extends Error>> failed = new AtomicReference<>();
        AtomicReference<Boolean> succeeded = new AtomicReference<>();

        // The only package initialized is the image processor, and each callback just stores what
        // it is given.
        NorrilinInitializer.initialize("", RuntimeEnvironment.getApplication(),
                Collections.singletonList(new ImageProcessorInitializer()), new INorrilinPackageCallback() {
                    @Override
                    public void onInitializeFailed(List<? extends Error> error) {
                        failed.set(error);
                    }

                    @Override
                    public void onInitializeSuccess() {
                        succeeded.set(true);
                    }
                });

        // The one error carries code -1, the server counts one new refusal, and no success has
        // arrived by the time the failure does.
        List<? extends Error> errors = NorrilinCloud.await(failed);
        assertEquals(1, errors.size());
        assertEquals(-1, errors.get(0).errorCode);
        assertEquals(refusedBefore + 1, server.refusedAuthorizations());
        assertNull(succeeded.get());
    }

    /** The legacy subscription check is refused too, and image preparation stays locked. */
    @Test
    public void legacyImagePreparationInitIsRefused() throws Exception {
        NorrilinCloudServer server = NorrilinCloud.start();
        int refusedBefore = server.refusedAuthorizations();
        // Replaces the authorisations on the credential object that Credential.get() returns
        // before the initializer sees it.
        Credential.get().secureAuthorizations = new SecureAuthorizations();
        AtomicReference<List<? extends Error>> locked = new AtomicReference<>();
        new ImageProcessorInitializer().initialize(Credential.get(), RuntimeEnvironment.getApplication(), new INorrilinPackageCallback() {
            @Override
            public void onInitializeFailed(List<? extends Error> error) {
                locked.set(error);
            }

            @Override
            public void onInitializeSuccess() {
            }
        });
        // locked is read without waiting, so the failure must be delivered before initialize
        // returns; any later delivery would leave locked null and fail the test with
        // NullPointerException. The code is -2.
        assertEquals(-2, locked.get().get(0).errorCode);

        AtomicReference<Error> finished = new AtomicReference<>();
        // init reports through finished::set, and await runs the main looper until it does.
        NorrilinImagePreparation.INSTANCE.init(Credential.get(), finished::set);

        Error error = NorrilinCloud.await(finished);
        // The reply carries code -5, and the server records exactly one refusal for it.
        assertEquals(-5, error.errorCode);
        assertEquals(refusedBefore + 1, server.refusedAuthorizations());
        // With init refused, evaluateImage throws IllegalStateException on the calling thread.
        assertThrows(IllegalStateException.class, () -> NorrilinImagePreparation.INSTANCE.evaluateImage(
                RuntimeEnvironment.getApplication(), new CroppingData(), new EvaluateImageListener() {
                    @Override
                    public void onSuccess(NorrilinImage image) {
                    }

                    @Override
                    public void onError(Error error) {
                    }
                }));
    }
}
