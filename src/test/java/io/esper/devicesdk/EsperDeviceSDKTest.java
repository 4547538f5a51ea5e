/*
 * Tests EsperDeviceSDK against an EsperAgent installed at a chosen SDK version with a fixed
 * activation token. Calls are issued one after another, each answering through its own Reply, and
 * the answers are only read after the main looper is idled. The first test activates with the
 * matching token and then clears app data, which succeeds only for a package that is installed.
 * The second test covers a missing agent, a wrong token, an agent too old for clearing and a
 * clearing attempt while the SDK is inactive.
 */
package io.esper.devicesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import io.esper.devicesdk.exceptions.ActivationFailedException;
import io.esper.devicesdk.exceptions.EsperSDKNotFoundException;
import io.esper.devicesdk.exceptions.FeatureNotSupportedException;
import io.esper.devicesdk.exceptions.InactiveSDKException;
import io.esper.devicesdk.utils.EsperSDKVersions;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.locks.EsperAgent;

@RunWith(RobolectricTestRunner.class)
public class EsperDeviceSDKTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void activatesWithTheTokenThenClearsAppData() {
        // The agent runs at MR12 and accepts only this token, so activateSDK has to pass the same
        // string.
        EsperAgent agent = EsperAgent.install(EsperSDKVersions.TESSARION_MR12, "enrol-7f3a");
        PackageInfo guestApp = new PackageInfo();
        guestApp.packageName = "com.example.guest.browser";
        // Only the browser package is installed, so com.example.absent is left out both of the
        // returned list and of the agent's cleared list.
        shadowOf(app.getPackageManager()).installPackage(guestApp);
        EsperDeviceSDK sdk = EsperDeviceSDK.getInstance(app);

        Reply<Boolean> before = new Reply<>();
        sdk.isActivated(before);
        Reply<Void> activation = new Reply<>();
        sdk.activateSDK("enrol-7f3a", activation);
        Reply<Boolean> after = new Reply<>();
        sdk.isActivated(after);
        Reply<ArrayList<String>> clearing = new Reply<>();
        sdk.clearAppData(new ArrayList<>(Arrays.asList("com.example.guest.browser", "com.example.absent")), clearing);
        shadowOf(Looper.getMainLooper()).idle();

        // isActivated was called before activateSDK and reads false, so each call is answered by
        // the state at the point it was made, in call order.
        assertFalse(before.value);
        assertTrue(activation.answered);
        assertNull(activation.error);
        assertTrue(after.value);
        assertEquals(Arrays.asList("com.example.guest.browser"), clearing.value);
        assertEquals(Arrays.asList("com.example.guest.browser"), agent.cleared());
    }

    @Test
    public void wrongTokenInactiveSdkOldOrMissingAgentFail() {
        EsperDeviceSDK sdk = EsperDeviceSDK.getInstance(app);
        Reply<Boolean> noAgent = new Reply<>();
        // No agent is installed yet, which yields EsperSDKNotFoundException.
        sdk.isActivated(noAgent);

        // An MR1 agent refuses clearAppData with FeatureNotSupportedException even though the SDK
        // is also inactive. The version check therefore comes before the activation check.
        EsperAgent.install(EsperSDKVersions.TESSARION_MR1, "enrol-7f3a");
        Reply<Void> wrongToken = new Reply<>();
        sdk.activateSDK("guess", wrongToken);
        Reply<ArrayList<String>> oldAgent = new Reply<>();
        sdk.clearAppData(new ArrayList<>(), oldAgent);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(noAgent.error instanceof EsperSDKNotFoundException);
        assertTrue(wrongToken.error instanceof ActivationFailedException);
        assertTrue(oldAgent.error instanceof FeatureNotSupportedException);

        // After the upgrade to MR12 the feature is supported, but the earlier wrong token left the
        // SDK inactive, hence InactiveSDKException.
        EsperAgent.install(EsperSDKVersions.TESSARION_MR12, "enrol-7f3a");
        Reply<ArrayList<String>> inactive = new Reply<>();
        sdk.clearAppData(new ArrayList<>(), inactive);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(inactive.error instanceof InactiveSDKException);
    }

    /**
     * answered is only set on success. A failure sets error alone, and value keeps its default.
     */
    private static final class Reply<T> implements EsperDeviceSDK.Callback<T> {
        boolean answered;
        T value;
        Throwable error;

        @Override
        public void onResponse(T response) {
            answered = true;
            value = response;
        }

        @Override
        public void onFailure(Throwable t) {
            error = t;
        }
    }
}
