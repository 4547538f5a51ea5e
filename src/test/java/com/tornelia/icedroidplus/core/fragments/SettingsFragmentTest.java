package com.tornelia.icedroidplus.core.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.utility.IceCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The guest's settings start from what the geofence receiver assumes and store what the guest turns. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Test
    public void settingsShowTheStoredChoicesAndStoreTheGuestsChanges() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        Context context = activity;
        SettingsFragment settings = new SettingsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        CompoundButton location = settings.requireView().findViewById(R.id.settingsfragment_location);
        CompoundButton reminder = settings.requireView().findViewById(R.id.settingsfragment_reminder);

        assertTrue(location.isChecked());
        assertFalse(reminder.isChecked());

        location.performClick();
        reminder.performClick();

        assertFalse(IceCache.get(context, "locationEnabled", true));
        assertTrue(IceCache.get(context, "hotelAppReminder", false));
    }
}
