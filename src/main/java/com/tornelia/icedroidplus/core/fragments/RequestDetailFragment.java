/*
 * Shows one request passed in the fragment arguments: its type as the title, localized status, due
 * date and time, and a scrollable description. onCreate reads the parcel stored under
 * "selectedRequest". loadFragment fills the views from it and needs it to be non-null. The back
 * button removes this fragment through the parent fragment manager.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.RequestInfo;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;

public class RequestDetailFragment extends BaseIceFragment {

    public static final String TAG = "RequestDetailFragment";
    private RequestInfo selectedRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, selectedRequest stays null.
        if (getArguments() != null) {
            selectedRequest = getArguments().getParcelable("selectedRequest");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, R.layout.requests_detail_fragment_layout);

        return view;
    }

    @Override
    protected void setIceDescriptions() { }

    @Override
    public void loadFragment() {
        ImageButton back = view.findViewById(R.id.requestsdetailfragment_back);
        back.setImageDrawable(mTheme.browserBackSelector(context));
        back.setOnClickListener(v -> {
            // Removing the fragment with its own transaction returns the user to whatever the
            // parent shows underneath.
            FragmentTransaction ft = getParentFragmentManager().beginTransaction();
            ft.remove(this);
            ft.commit();
        });
        TextView title = view.findViewById(R.id.requestsdetailfragment_title);
        title.setText(selectedRequest.type);
        TextView status = view.findViewById(R.id.requestsdetailfragment_status);
        status.setText(selectedRequest.getLocalizedStatus(context));
        // The date uses the "MM.dd.yy" pattern, then a space, then the time formatted for the
        // context's locale.
        StringBuilder date = new StringBuilder(IceCalendarManager.printDateWithLocale(selectedRequest.dueDate, "MM.dd.yy"));
        date.append(" ");
        date.append(IceCalendarManager.printTimeWithLocale(context, selectedRequest.dueTime));
        TextView dueDate = view.findViewById(R.id.requestsdetailfragment_date);
        dueDate.setText(date.toString());
        TextView content = view.findViewById(R.id.requestsdetailfragment_content);
        content.setText(selectedRequest.description);
        // ScrollingMovementMethod lets a long description scroll inside the TextView.
        content.setMovementMethod(ScrollingMovementMethod.getInstance());
    }
}
