/*
 * Builds MainIceActivity against a local ICS server and a KeyGuest holding two checked-in
 * reservations, then walks the floating mobile key button from first show to starting a scan. The
 * test first waits for the button and its onboarding prompt and taps the prompt at the button's
 * centre. It then checks the onboarding flag is persisted, opens the key list, and picks a room.
 * Labels are found by labels(), a recursive search of visible TextViews by text suffix. setUp
 * writes the ICS url and device id before GlobalSettings reads them. tearDown destroys the
 * activity before closing the guest and the server.
 */
package com.tornelia.icedroidplus.core.mobilekey.util;

import static com.tornelia.icedroidplus.core.mobilekey.KeyGuest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.activities.MainIceActivity;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.mobilekey.DigitalKeyActivity;
import com.tornelia.icedroidplus.core.mobilekey.KeyGuest;
import com.tornelia.icedroidplus.core.utility.Session;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.app.IcsServer;
import standin.app.ShadowXml;

/** The floating key button of the main screen, against the ICS and digital-key backend stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class)
public class MobileKeyButtonTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private IcsServer ics;
    private KeyGuest guest;
    private ActivityController<MainIceActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The server starts first because its baseUrl is cached as "icsUrl" before
        // GlobalSettings.init reads the cache.
        ics = IcsServer.start();
        IceCache.put(app, "icsUrl", ics.baseUrl());
        IceCache.put(app, "deviceId", "tablet-1201");
        GlobalSettings.getInstance().init(app);
        // Session builds plain Session objects through this factory during the main screen's
        // start.
        Session.setSessionFactory(Session::new);
        guest = new KeyGuest(app);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        guest.close();
        ics.close();
    }

    /** The shown texts ending so. */
    private static List<TextView> labels(View view, String ending) {
        List<TextView> found = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().endsWith(ending)) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(labels(((ViewGroup) view).getChildAt(i), ending));
            }
        }
        return found;
    }

    @Test
    public void theKeyButtonPromptsOnceListsTheKeysAndStartsScanningForTheChosenOne() {
        String first = guest.checkedIn("305", "0A1B2C3D4E5F60718293A4B5C6D7E8F9");
        String second = guest.checkedIn("212", "F9E8D7C6B5A4938271605F4E3D2C1B0A");
        // Only these two reservations are kept, so the list should hold exactly rooms 305 and 212.
        guest.keepReservationsWithKeys(first, second);

        controller = Robolectric.buildActivity(MainIceActivity.class).setup();
        MainIceActivity activity = controller.get();
        View button = activity.findViewById(R.id.mobileKeyButton);
        // The button is shown asynchronously once reservations with keys are known, hence the
        // poll.
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        // the onboarding prompt points at the button until the guest taps it, once
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The prompt is added as the last child of the decor view; it is recognised by its class
        // name containing the prompt library's package.
        waitFor(() -> decor.getChildAt(decor.getChildCount() - 1).getClass().getName().contains("materialtaptargetprompt"));
        // Before the tap the onboarding flag is still false, so the later wait proves the tap set
        // it.
        assertFalse(guest.glue.getMobileKeyStatePersister().getOnboardingIsShownForMainScreen());
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // Centre of the button in window coordinates: for a button at x 600 with width 120 this
        // gives 660.
        float x = at[0] + button.getWidth() / 2f;
        float y = at[1] + button.getHeight() / 2f;
        View prompt = decor.getChildAt(decor.getChildCount() - 1);
        // A down and an up at the same point, 10 ms apart, make a tap inside the prompt's target
        // over the button.
        prompt.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        prompt.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        waitFor(() -> guest.glue.getMobileKeyStatePersister().getOnboardingIsShownForMainScreen());
        View layout = activity.findViewById(R.id.mobileKeyLayout);
        // Dismissing the prompt must not open the list, so no room 212 label is shown yet.
        assertTrue(labels(layout, "212").isEmpty());

        button.performClick();
        // The list fills asynchronously after the click, so the test waits for room 212 and then
        // checks room 305 appears exactly once.
        waitFor(() -> !labels(layout, "212").isEmpty());
        assertEquals(1, labels(layout, "305").size());
        labels(layout, "212").get(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DigitalKeyActivity.class.getName(), started.getComponent().getClassName());
        // The chosen label's reservation, not the first one, is passed as "reservation_id".
        assertEquals(second, started.getStringExtra("reservation_id"));
    }
}
