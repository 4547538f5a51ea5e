package com.tornelia.icedroidplus.core.global.utility.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;

import io.esper.devicesdk.utils.EsperSDKVersions;
import io.reactivex.observers.TestObserver;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.app.DeviceAccessHost;
import standin.app.MediaLibrary;
import standin.locks.EsperAgent;

/** Between guests the apps' data is wiped through the device-management wrapper in use, and external storage is cleaned. */
@RunWith(RobolectricTestRunner.class)
public class DeviceWipeTest {
    private static final String GUEST_APP = "com.example.guest.browser";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        GlobalSettings.getInstance().init(app);
        // the guest's browser, and this app itself, both with a main activity
        for (String pkg : Arrays.asList(GUEST_APP, app.getPackageName())) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, new IntentFilter(Intent.ACTION_MAIN));
        }
    }

    private static void await(TestObserver<?> observer) {
        shadowOf(Looper.getMainLooper()).idle();
        observer.awaitTerminalEvent();
    }

    @Test
    public void esperWrapperActivatesWithTheSettingsTokenAndClearsTheGuestsApps() {
        EsperAgent agent = EsperAgent.install(EsperSDKVersions.TESSARION_MR12, "enrol-7f3a");
        GlobalSettings.getInstance().esperSdkToken = "";
        TestObserver<Void> noToken = EsperDeviceSdkWrapper.INSTANCE.init(app).test();
        await(noToken);
        noToken.assertError(IllegalStateException.class);

        GlobalSettings.getInstance().esperSdkToken = "enrol-7f3a";
        TestObserver<Void> init = EsperDeviceSdkWrapper.INSTANCE.init(app).test();
        await(init);
        init.assertComplete();
        TestObserver<Boolean> enabled = EsperDeviceSdkWrapper.INSTANCE.isEnabled(app).test();
        await(enabled);
        enabled.assertValue(true);

        TestObserver<Void> wipe = EsperDeviceSdkWrapper.INSTANCE.clearUserData(app, true).test();
        await(wipe);
        wipe.assertComplete();
        assertEquals(Collections.singletonList(GUEST_APP), agent.cleared());
    }

    @Test
    public void accessHostWrapperResetsAccountsAndClearsTheGuestsApps() {
        TestObserver<Boolean> absent = AllatroAccessWrapper.INSTANCE.isEnabled(app).test();
        await(absent);
        absent.assertValue(false);

        DeviceAccessHost host = DeviceAccessHost.install();
        TestObserver<Boolean> enabled = AllatroAccessWrapper.INSTANCE.isEnabled(app).test();
        await(enabled);
        enabled.assertValue(true);
        assertTrue(host.granted.contains(app.getPackageName()));

        TestObserver<Void> wipe = AllatroAccessWrapper.INSTANCE.clearUserData(app, true).test();
        await(wipe);
        wipe.assertComplete();
        assertEquals(Collections.singletonList(GUEST_APP), host.cleared);
        assertEquals(1, host.accountResets);
        // from Android P on, suspension is left to the device's own policy
        assertTrue(host.suspended.isEmpty());

        TestObserver<Boolean> noop = NoOpDeviceSdkWrapper.INSTANCE.isEnabled(app).test();
        await(noop);
        noop.assertValue(false);
    }

    @Test
    public void externalStorageLosesTheGuestsFilesButKeepsTheStandardFolders() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File pictures = new File(root, Environment.DIRECTORY_PICTURES);
        File appData = new File(root, "Android/data/com.example.guest.browser");
        File guestFolder = new File(root, "Trip");
        for (File dir : Arrays.asList(pictures, appData, guestFolder)) {
            assertTrue(dir.mkdirs() || dir.isDirectory());
        }
        Files.write(new File(pictures, "beach.jpg").toPath(), new byte[] {1});
        Files.write(new File(appData, "cache.bin").toPath(), new byte[] {2});
        Files.write(new File(guestFolder, "plan.txt").toPath(), new byte[] {3});
        Files.write(new File(root, "notes.txt").toPath(), new byte[] {4});

        MediaLibrary.install();
        String[][] media = {{MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString(), "beach.jpg"},
                {MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString(), "song.mp3"},
                {MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString(), "clip.mp4"}};
        for (String[] item : media) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.MediaColumns.DISPLAY_NAME, item[1]);
            app.getContentResolver().insert(android.net.Uri.parse(item[0]), row);
        }

        new ExternalStorageUserDataCleaner().cleanUpExternalStorage(app);

        for (String[] item : media) {
            try (android.database.Cursor left = app.getContentResolver().query(android.net.Uri.parse(item[0]), null, null, null, null)) {
                assertEquals(0, left.getCount());
            }
        }
        assertTrue(pictures.isDirectory());
        assertEquals(0, pictures.list().length);
        assertTrue(new File(appData, "cache.bin").exists());
        assertFalse(guestFolder.exists());
        assertFalse(new File(root, "notes.txt").exists());
    }
}
