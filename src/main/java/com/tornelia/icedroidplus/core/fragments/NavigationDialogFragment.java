/*
 * Shows a dialog of navigation choices over a background in the black_90_percent color; tapping
 * outside it does not dismiss it. The "parentEnabled" argument decides whether the parent row is
 * shown and is passed on to MainIceActivity. Each button starts an activity with
 * FLAG_ACTIVITY_CLEAR_TOP. "Parent up" first finishes the current activity, then starts the
 * dashboard or the main activity depending on GlobalSettings.dashboardEnabled. The dashboard
 * shortcut and its label are set up only on tablets.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.activities.DashboardIceActivity;
import com.tornelia.icedroidplus.core.activities.MainIceActivity;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

public class NavigationDialogFragment extends BaseIceDialogFragment {
    private TextView returnLabel, dashboardLabel, propertyLabel, parentLabel;
    /**
     * Read from the arguments in onCreate; getBoolean gives false when the key is missing.
     */
    private Boolean parentEnabled;

    public static final String TAG = "NavigationDialogFragment";

    public NavigationDialogFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            parentEnabled = getArguments().getBoolean("parentEnabled");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, R.layout.navigation_dialog_fragment_layout);
        requireDialog().getWindow()
                .setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(requireContext(), R.color.black_90_percent)));
        // With outside taps disabled, the close button is the only control here that dismisses the
        // dialog.
        requireDialog().setCanceledOnTouchOutside(false);

        return view;
    }

    @Override
    protected void loadFragment() {
        ImageView parentUpButton = view.findViewById(R.id.navigationDialog_parent);
        ImageView propertyButton = view.findViewById(R.id.navigationDialog_property);
        LinearLayout clear = view.findViewById(R.id.navigationDialog_parentLayout);
        propertyLabel = view.findViewById(R.id.navigationDialog_propertyLabel);
        Button close = view.findViewById(R.id.navigationDialog_close);
        parentLabel = view.findViewById(R.id.navigationDialog_parentLabel);
        returnLabel = view.findViewById(R.id.navigationDialog_returnLabel);

        // dismissAllowingStateLoss avoids the exception a plain dismiss throws after the host has
        // saved its state.
        close.setOnClickListener(v -> dismissAllowingStateLoss());
        propertyButton.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), MainIceActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Passes the parent flag on so MainIceActivity can decide whether to allow back
            // navigation.
            intent.putExtra("enableActivityBackNavigation", parentEnabled);
            getActivity().startActivity(intent);
        });
        parentUpButton.setOnClickListener(v -> {
            // The current activity is finished first. The target is started with CLEAR_TOP and
            // EXIT set to true, and dashboardEnabled chooses between the dashboard and the main
            // activity.
            getActivity().finish();
            if (GlobalSettings.getInstance().dashboardEnabled) {
                Intent intent = new Intent(getActivity(), DashboardIceActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("EXIT", true);
                getActivity().startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), MainIceActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("EXIT", true);
                getActivity().startActivity(intent);
            }
        });

        // The dashboard shortcut is only set up on tablets.
        if (Utility.isTabletDevice(getActivity())) {
            LinearLayout dashboardLayout = view.findViewById(R.id.navigationDialog_dashboardLayout);
            ImageView dashboardButton = view.findViewById(R.id.navigationDialog_dashboard);
            dashboardLabel = view.findViewById(R.id.navigationDialog_dashboardLabel);
            dashboardButton.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), DashboardIceActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(intent);
            });

            if (GlobalSettings.getInstance().dashboardEnabled) {
                GlobalSettings.getInstance();
            }

            // The parent row is only ever made visible here, never hidden, so its default
            // visibility comes from the layout. The tablet and phone branches treat it the same
            // way.
            if (parentEnabled) {
                clear.setVisibility(View.VISIBLE);
            }
        } else {
            if (parentEnabled) {
                clear.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    protected void setIceDescriptions() {
        returnLabel.setText(IceDescriptions.get("navigation", "returnLabel"));
        parentLabel.setText(IceDescriptions.get("navigation", "parentLabel"));
        propertyLabel.setText(IceDescriptions.get("navigation", "servicesLabel"));
        // dashboardLabel is assigned only on tablets in loadFragment, so this has to use the same
        // tablet check and run after loadFragment.
        if (Utility.isTabletDevice(getActivity())) {
            dashboardLabel.setText(IceDescriptions.get("navigation", "dashboardLabel"));
        }
    }

}
