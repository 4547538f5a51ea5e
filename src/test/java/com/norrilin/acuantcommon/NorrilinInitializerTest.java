package com.norrilin.acuantcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import com.norrilin.NorrilinCloud;
import com.norrilin.acuantcommon.initializer.INorrilinPackageCallback;
import com.norrilin.acuantcommon.initializer.NorrilinInitializer;
import com.norrilin.acuantcommon.model.Error;
import com.norrilin.acuantimagepreparation.initializer.ImageProcessorInitializer;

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

        List<? extends Error> errors = NorrilinCloud.await(failed);
        assertEquals(1, errors.size());
        assertEquals(-1, errors.get(0).errorCode);
        assertEquals(refusedBefore + 1, server.refusedAuthorizations());
        assertNull(succeeded.get());
    }
}
