/*
 * Checks what a Session login does on an in-room device when the guest changes: the previous
 * guest's data is wiped and a dock reconnect dialog is started. It also checks that neither
 * happens for the same guest or a non-in-room device. The wipe goes to DeviceAccessHost, or to the
 * EsperAgent when its token is configured. Setup caches the ICS url, device id and in-room flag
 * before GlobalSettings.init, then installs one guest app with a MAIN activity for the wipe to
 * clear. The wipe runs in the background, so tests idle the main looper in a timed loop until it
 * is observed. tearDown resets the GlobalSettings fields the tests change.
 */
package com.tornelia.icedroidplus.core.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.activities.BluetoothReconnectDialogActivity;
import com.tornelia.icedroidplus.core.application.IceApp;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;

import io.esper.devicesdk.utils.EsperSDKVersions;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.app.DeviceAccessHost;
import standin.app.IcsServer;
import standin.app.ShadowXml;
import standin.locks.EsperAgent;

/** When the room's guest changes, an in-room device wipes the last guest's data through its device wrapper and reconnects its dock. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class)
public class InRoomGuestChangeTest {
    private static final String EN = "00000000-0000-0000-0000-000000000001";
    /**
     * Installed with a MAIN activity so the wipe has exactly one guest app to clear.
     */
    private static final String GUEST_APP = "com.example.guest.browser";
    private IcsServer ics;
    private Application app;

    @Before
    public void setUp() throws Exception {
        ics = IcsServer.start();
        app = RuntimeEnvironment.getApplication();
        IceCache.put(app, "icsUrl", ics.baseUrl());
        IceCache.put(app, "deviceId", "tablet-1201");
        // Cached before init so GlobalSettings reads the device as in-room.
        IceCache.put(app, "isInRoomDevice", true);
        GlobalSettings.getInstance().init(app);
        Session.setSessionFactory(Session::new);
        PackageInfo info = new PackageInfo();
        info.packageName = GUEST_APP;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = GUEST_APP;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(GUEST_APP, GUEST_APP + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, new IntentFilter(Intent.ACTION_MAIN));
    }

    @After
    public void tearDown() {
        // GlobalSettings is a shared instance, so the fields the tests set are put back here.
        GlobalSettings.getInstance().isInRoomDevice = false;
        GlobalSettings.getInstance().esperSdkToken = "";
        ics.close();
    }

    @Test
    public void aNewGuestGetsAWipedDeviceAndTheDockReconnects() throws Exception {
        DeviceAccessHost host = DeviceAccessHost.install();
        // A previous guest that differs from the server's G-1001 makes the login a guest change.
        GuestUserInfo.getInstance().guestUserId = "G-0999";

        assertTrue(Session.getInstance().performLogin(app, EN));
        assertEquals("G-1001", GuestUserInfo.getInstance().guestUserId);

        // Polls for up to ten seconds, idling the main looper every 20 ms, until both the account
        // reset and the app clear have been seen.
        long end = System.currentTimeMillis() + 10000;
        while ((host.accountResets == 0 || host.cleared.isEmpty()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Exactly one account reset and only the installed guest app cleared.
        assertEquals(1, host.accountResets);
        assertEquals(Collections.singletonList(GUEST_APP), host.cleared);

        // The reconnect dialog activity is started on the application, so it is read from the
        // application's shadow.
        Intent dock = shadowOf(app).getNextStartedActivity();
        assertEquals(BluetoothReconnectDialogActivity.class.getName(), dock.getComponent().getClassName());
        ActivityController<BluetoothReconnectDialogActivity> controller =
                Robolectric.buildActivity(BluetoothReconnectDialogActivity.class, dock).setup();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dock_reconnecting),
                ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        // The positive button dismisses the notice and finishes the dialog activity once the
        // looper has run.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void withTheDeviceManagersTokenItsAgentTakesTheWipe() throws Exception {
        DeviceAccessHost host = DeviceAccessHost.install();
        EsperAgent agent = EsperAgent.install(EsperSDKVersions.TESSARION_MR12, "enrol-7f3a");
        // The token matches the agent's enrolment, so the agent takes the wipe and the host clears
        // nothing.
        GlobalSettings.getInstance().esperSdkToken = "enrol-7f3a";
        GuestUserInfo.getInstance().guestUserId = "G-0999";

        assertTrue(Session.getInstance().performLogin(app, EN));

        long end = System.currentTimeMillis() + 10000;
        while (agent.cleared().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(Collections.singletonList(GUEST_APP), agent.cleared());
        assertTrue(host.cleared.isEmpty());
    }

    @Test
    public void theUpdateServiceWatchesTheDockWhileItRuns() {
        // Targeting Android 11, the headset proxy needs the install-time BLUETOOTH permission.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH);
        BlueDockManager dock = IceApp.get(app).getBlueDockManager();
        // Creating the service starts the dock watch and destroying it stops it, so the watch
        // lives only as long as the service.
        ServiceController<IceUpdateService> service = Robolectric.buildService(IceUpdateService.class).create();
        assertTrue(dock.isWatching());
        service.destroy();
        assertFalse(dock.isWatching());
    }

    @Test
    public void theSameGuestOrAPhoneKeepsTheDevice() {
        GuestUserInfo.getInstance().guestUserId = "G-1001";
        // Same guest as the server returns, so no wipe and no dialog activity.
        assertTrue(Session.getInstance().performLogin(app, EN));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Off the in-room device, even a different guest starts nothing.
        GlobalSettings.getInstance().isInRoomDevice = false;
        GuestUserInfo.getInstance().guestUserId = "G-0999";
        assertTrue(Session.getInstance().performLogin(app, EN));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
