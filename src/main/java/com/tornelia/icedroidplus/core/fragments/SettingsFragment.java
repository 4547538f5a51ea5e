/*
 * Binds two switches to cached flags. Each switch starts from the stored value, or from a default
 * when none is stored, and writes every change back through IceCache at once, so there is no
 * separate save step. On phones a back button is shown that removes this fragment. Labels come
 * from the settings descriptions.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

/**
 * The guest's settings on the profile screen: whether the app may use the property's geofence
 * ("locationEnabled", on unless turned off) and whether it may remind the guest of the app when
 * arriving at the property ("hotelAppReminder", off unless turned on). GeofenceBroadcastReceiver
 * reads both.
 */
public class SettingsFragment extends BaseIceFragment {

    public static final String TAG = "SettingsFragment";

    private CompoundButton locationSwitch, reminderSwitch;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The returned layout is ignored; the view field it fills is returned instead.
        super.onCreateView(inflater, container, R.layout.settings_fragment_layout);
        return view;
    }

    @Override
    protected void loadFragment() {
        locationSwitch = view.findViewById(R.id.settingsfragment_location);
        // Default true: with nothing stored the location switch starts on.
        locationSwitch.setChecked(IceCache.get(context, "locationEnabled", true));
        locationSwitch.setOnCheckedChangeListener((button, checked) -> IceCache.put(context, "locationEnabled", checked));
        reminderSwitch = view.findViewById(R.id.settingsfragment_reminder);
        // Default false: with nothing stored the reminder switch starts off.
        reminderSwitch.setChecked(IceCache.get(context, "hotelAppReminder", false));
        reminderSwitch.setOnCheckedChangeListener((button, checked) -> IceCache.put(context, "hotelAppReminder", checked));
        // Tablets get no back button here; it keeps whatever visibility the layout gives it.
        if (!Utility.isTabletDevice(getActivity())) {
            ImageButton back = view.findViewById(R.id.settingsfragment_back);
            back.setVisibility(View.VISIBLE);
            back.setImageDrawable(mTheme.browserBackSelector(context));
            back.setOnClickListener(v -> getParentFragmentManager().beginTransaction().remove(this).commit());
        }
    }

    @Override
    protected void setIceDescriptions() {
        setLabel(locationSwitch, "locationEnabled");
        setLabel(reminderSwitch, "hotelAppReminder");
    }

    private void setLabel(CompoundButton button, String key) {
        String label = IceDescriptions.get(context, "settings", key);
        // An empty or missing description keeps the layout's own text on the switch.
        if (!TextUtils.isEmpty(label)) {
            button.setText(label);
        }
    }
}
