/*
 * Drives DigitalKeyActivity under Robolectric for a guest checked into room 305 and checks which
 * content fragment the key screen shows as a scan succeeds, is refused, times out, finds no key,
 * or is interrupted by help, recreation or Bluetooth being off. Each test sets up the lock side
 * first, either with KeyGuest.lockInRange and the shared refuse flag or by emptying the ALV2 key
 * table. It then calls open() and polls screen() through await or waitFor until the expected
 * fragment appears. setUp checks in a fresh guest for every test. tearDown winds the activity down
 * before closing that guest.
 */
package com.tornelia.icedroidplus.core.mobilekey.scanning;

import static com.tornelia.icedroidplus.core.mobilekey.KeyGuest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.allatro.mobilesdk.digitalkey.miwa.MiwaKeyCreatorFactory;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.mobilekey.DigitalKeyActivity;
import com.tornelia.icedroidplus.core.mobilekey.HowToUseDigitalKeyActivity;
import com.tornelia.icedroidplus.core.mobilekey.KeyGuest;
import com.tornelia.icedroidplus.core.mobilekey.MobileKeyInfoScreen;
import com.tornelia.icedroidplus.core.mobilekey.scanning.content.DigitalKeyErrorFragment;
import com.tornelia.icedroidplus.core.mobilekey.scanning.content.DigitalKeyFragment;
import com.tornelia.icedroidplus.core.mobilekey.scanning.content.DigitalKeyOpeningFragment;
import com.tornelia.icedroidplus.core.mobilekey.scanning.content.DigitalKeySuccessFragment;
import com.tornelia.icedroidplus.core.mobilekey.scanning.content.HowToUseDigitalKeyFragment;
import com.zallania.alv2core.ble.Alv2Service;
import com.zallania.alv2core.data.Alv2Key;
import com.zallania.alv2core.data.Alv2KeyDatabase;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Opening a door with the mobile key: the key screen (DigitalKeyActivity) against the SDK as the app builds it and a salto lock stand-in (a miwa key store for the revoked key). */
@RunWith(RobolectricTestRunner.class)
public class DigitalKeyUnlockTest {
    /**
     * The same key goes to the guest's check-in and to lockInRange, so the reservation and the
     * lock in range share it.
     */
    private static final String ROOM_KEY = "0A1B2C3D4E5F60718293A4B5C6D7E8F9";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A one-element array, so lockInRange receives a mutable holder rather than a copied boolean;
     * the refusal test sets refuse[0] to true before the lock is put in range.
     */
    private final boolean[] refuse = {false};
    private KeyGuest guest;
    /**
     * Set by setUp, but the Miwa test replaces it with its own reservation before calling open().
     */
    private String reservationId;
    private ActivityController<DigitalKeyActivity> controller;

    @Before
    public void setUp() throws Exception {
        guest = new KeyGuest(app);
        // checkedIn returns the reservation id that open() passes to the activity's start intent.
        reservationId = guest.checkedIn("305", ROOM_KEY);
    }

    @After
    public void tearDown() {
        // the screen pauses its scan (the view model's pause()) when it leaves; a scan left running would go on
        // into later tests
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Runs even when a test never opened the screen, because controller then stays null and
        // only the guest needs closing.
        guest.close();
    }

    /**
     * setup() takes the activity through create, start and resume in one call. The controller is
     * kept so tearDown and recreate can reach the same activity.
     */
    private DigitalKeyActivity open() {
        controller = Robolectric.buildActivity(DigitalKeyActivity.class,
                DigitalKeyActivity.Companion.startActivityIntent(app, reservationId, false, "305")).setup();
        return controller.get();
    }

    /** What the key screen shows now. */
    private Fragment screen() {
        // The content is nested two levels deep: a DigitalKeyFragment among the children of the
        // fragment tagged "ble_wrapper_fragment", which holds the current screen in
        // fullscreenFragmentRoot. When no DigitalKeyFragment child exists yet, the method returns
        // null, so pollers keep waiting instead of failing.
        Fragment wrapper = controller.get().getSupportFragmentManager().findFragmentByTag("ble_wrapper_fragment");
        for (Fragment key : wrapper.getChildFragmentManager().getFragments()) {
            if (key instanceof DigitalKeyFragment) {
                return key.getChildFragmentManager().findFragmentById(R.id.fullscreenFragmentRoot);
            }
        }
        return null;
    }

    /**
     * looperStep goes straight to KeyGuest.waitFor. The timeout test passes one second and its
     * retry 100 ms, while the others pass zero. Returns the fragment that satisfied the check.
     */
    private Fragment await(Class<? extends Fragment> shown, Duration looperStep) {
        waitFor(() -> shown.isInstance(screen()), looperStep);
        return screen();
    }

    @Test
    public void scanningOpensTheLockShowsSuccessThenCloses() {
        // The lock is placed in range before open(), so the first scan the screen starts can
        // already find it.
        KeyGuest.lockInRange(ROOM_KEY, refuse);
        Activity activity = open();
        await(DigitalKeySuccessFragment.class, Duration.ZERO);
        // After the success screen the activity finishes on its own, so the test waits for
        // finishing rather than pressing anything.
        waitFor(activity::isFinishing);
    }

    @Test
    public void aRefusingLockShowsTheErrorWhoseHelpOpensTheFullScreenHowTo() {
        // Set before lockInRange so the lock refuses from the first attempt.
        refuse[0] = true;
        KeyGuest.lockInRange(ROOM_KEY, refuse);
        Activity activity = open();
        Fragment error = await(DigitalKeyErrorFragment.class, Duration.ZERO);
        // Unlike success, the error screen leaves the activity open so the guest can read it and
        // ask for help.
        assertFalse(activity.isFinishing());

        error.requireView().findViewById(R.id.howToUseBtn).performClick();
        // From the error screen, help starts a separate HowToUseDigitalKeyActivity, whereas from
        // the opening screen it swaps the content in place.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HowToUseDigitalKeyActivity.class.getName(), started.getComponent().getClassName());
        HowToUseDigitalKeyActivity howTo = Robolectric.buildActivity(HowToUseDigitalKeyActivity.class, started).setup().get();
        assertTrue(howTo.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof HowToUseDigitalKeyFragment);
        // the key screens are laid out under a drawn status bar
        assertNotEquals(0, howTo.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Each flag is tested by masking, so a non-zero result means the bit is set.
        assertNotEquals(0, howTo.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    @Test
    public void noLockWithinTheTimeShowsTheTimeoutAndARetryScansAgain() {
        // No lock is put in range, so the scan can only end in its timeout.
        open();
        // The one-second looper step moves time forward in large steps until the scan's timeout
        // screen appears.
        Fragment timeout = await(MobileKeyInfoScreen.class, Duration.ofSeconds(1));
        // The timeout and no-key cases share MobileKeyInfoScreen and differ only in the
        // EXTRA_SCREEN_TYPE argument.
        assertEquals("SCREEN_TYPE_LOCK_SCANNING_TIMEOUT", timeout.requireArguments().getString("EXTRA_SCREEN_TYPE"));
        // The lock appears only after the timeout screen is up, so reaching success proves the
        // dismiss button started a new scan.
        KeyGuest.lockInRange(ROOM_KEY, refuse);
        timeout.requireView().findViewById(R.id.button_dismiss).performClick();
        await(DigitalKeySuccessFragment.class, Duration.ofMillis(100));
    }

    @Test
    public void aKeyTheMiwaStoreNoLongerHoldsShowsTheKeyNoLongerAvailableScreenAndIsRemoved() {
        // Writes the serial key into the app's manifest meta-data through the shadow package
        // manager. A fresh ApplicationInfo can have null metaData, which the guard handles.
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) info.metaData = new Bundle();
        info.metaData.putString(MiwaKeyCreatorFactory.META_SERIAL_KEY, "00112233445566778899AABBCCDDEEFF");
        // Checked in with a null key and the "miwa_lock" lock type. keepReservationsWithKeys then
        // limits the kept reservations to this one.
        reservationId = guest.checkedIn("306", null, "miwa_lock");
        guest.keepReservationsWithKeys(reservationId);
        // the ALV2 key store loses the key: its service answers "no key" (RESULT_NO_KEY) to the scan
        new Alv2KeyDatabase(app).getWritableDatabase().delete(Alv2Key.TABLE, null, null);
        open();
        waitFor(() -> {
            // plays the system's part: the started ALV2 service gets its command
            Intent command = shadowOf(app).getNextStartedService();
            // Robolectric does not run started services by itself, so each poll builds Alv2Service
            // for the pending command and delivers it with flags 0 and start id 1.
            if (command != null) Robolectric.buildService(Alv2Service.class, command).create().startCommand(0, 1);
            return screen() instanceof MobileKeyInfoScreen;
        });
        assertEquals("SCREEN_TYPE_KEY_NO_LONGER_AVAILABLE", screen().requireArguments().getString("EXTRA_SCREEN_TYPE"));
        // The key is removed asynchronously, so the test polls hasDigitalKey; blockingFirst reads
        // the observable's first value on each check.
        waitFor(() -> !guest.sdk().hasDigitalKey(reservationId).blockingFirst());
    }

    @Test
    public void theHowToUseScreenOpensFromTheOpeningScreenAndBackReturns() {
        Activity activity = open();
        Fragment opening = await(DigitalKeyOpeningFragment.class, Duration.ZERO);
        // On the opening screen, help swaps the content fragment inside the same activity.
        opening.requireView().findViewById(R.id.howToUseBtn).performClick();
        Fragment howTo = await(HowToUseDigitalKeyFragment.class, Duration.ZERO);
        // The first how-to item being visible shows the how-to content was inflated, not only
        // attached.
        assertEquals(View.VISIBLE, howTo.requireView().findViewById(R.id.howToUseMobileKeyOne).getVisibility());
        // Back pops the how-to content rather than finishing the activity.
        activity.onBackPressed();
        await(DigitalKeyOpeningFragment.class, Duration.ZERO);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theKeyScreenComesBackWhenTheActivityIsRecreated() {
        open();
        await(DigitalKeyOpeningFragment.class, Duration.ZERO);
        // recreate() destroys the activity and builds a new one, and screen() then searches the
        // new activity's fragment managers.
        controller.recreate();
        // shown again, in the recreated screen's own container
        waitFor(() -> screen() instanceof DigitalKeyOpeningFragment && screen().getView() != null && screen().getView().isShown());
    }

    @Test
    public void bluetoothOffIsAskedToBeTurnedOnBeforeScanning() {
        // Bluetooth is turned off before open(), so the screen has to ask for it before any scan.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Activity activity = open();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        // The adapter is re-enabled before RESULT_OK is delivered, so the screen finds Bluetooth
        // on when it handles the result and goes on to the opening screen.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        await(DigitalKeyOpeningFragment.class, Duration.ZERO);
    }
}
