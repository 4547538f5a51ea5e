/*
 * Sends system broadcasts to the app and checks whether GlobalSettings re-reads updateInterval
 * from IceCache. A date change leaves the old value in place, while boot completed and package
 * replaced both pick up the newly cached value.
 */
package com.tornelia.icedroidplus.core.utility.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** After a reboot or an update the app re-reads its settings from the cache in a fresh process; other broadcasts leave them. */
@RunWith(RobolectricTestRunner.class)
public class BootCompleteReceiverTest {

    @Test
    public void bootRereadsTheSettings() {
        Application context = RuntimeEnvironment.getApplication();
        long before = GlobalSettings.getInstance().updateInterval;
        // Only the cache changes here, so the singleton keeps the old value until something
        // re-reads the cache.
        IceCache.put(context, "updateInterval", before + 60_000L);

        context.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, GlobalSettings.getInstance().updateInterval);

        // setPackage limits the broadcast to this app's own receivers.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 60_000L, GlobalSettings.getInstance().updateInterval);

        // A second new value shows that the package-replaced broadcast reads the cache again
        // rather than keeping the value the boot broadcast loaded.
        IceCache.put(context, "updateInterval", before + 120_000L);
        context.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 120_000L, GlobalSettings.getInstance().updateInterval);
        // The settings object outlives the test.
        GlobalSettings.getInstance().updateInterval = before;
    }
}
