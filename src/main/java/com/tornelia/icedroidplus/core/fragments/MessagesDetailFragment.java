/*
 * Shows one message's subject, date and parsed content, with clickable links. The message comes
 * from the "selectedMessage" argument that MessagesFragment.setMessageDetail sets. onCreate reads
 * the message and reports the visit through ActivityAccess. loadFragment then wires the back
 * button and fills the views from it. Back only removes this fragment from the parent manager; it
 * does not pop a back stack.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.domain.Message;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
import com.tornelia.icedroidplus.core.utility.ActivityAccess;
import com.tornelia.icedroidplus.core.utility.CustomLinkMovementMethod;

public class MessagesDetailFragment extends BaseIceFragment {
    
    /**
     * Set only in onCreate. setDetails uses it without a null check, so it must be non-null before
     * loadFragment runs.
     */
    private Message selectedMessage;
    public static final String TAG = "MessagesDetailFragment";
    
    public MessagesDetailFragment() {
    
    }
    
    @Override
    protected void setIceDescriptions() {
    
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The key must match the one MessagesFragment.setMessageDetail uses with
            // putParcelable.
            selectedMessage = getArguments().getParcelable("selectedMessage");
            if(selectedMessage != null) {
                // only track when not being restored, e.g. after a screen rotation
                if(savedInstanceState == null)
                    ActivityAccess.getInstance().onNavigateMessageDetails(selectedMessage);
            }
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, R.layout.messages_detail_fragment_layout);
        return view;
    }
    
    @Override
    public void loadFragment() {
        ImageButton back = view.findViewById(R.id.MessagesDetailFragmentLayout_Back);
        back.setImageDrawable(mTheme.browserBackSelector(context));
        // Removing this fragment, rather than popping the back stack, works because
        // setMessageDetail never adds its transaction to the back stack.
        back.setOnClickListener(v -> {
            FragmentTransaction ft = getParentFragmentManager().beginTransaction();
            ft.remove(this);
            ft.commit();
        });
        setDetails();
    }
    
    private void setDetails() {
        TextView title = view.findViewById(R.id.MessagesDetailFragmentLayout_Title);
        title.setText(selectedMessage.messageSubject);
        // Prefers sendDateTime and falls back to the plain sendDate when it is null. Both branches
        // use the pattern M/d/yyyy, so the month and day are printed without zero padding in
        // either case.
        if (selectedMessage.sendDateTime == null) {
            TextView date = view.findViewById(R.id.MessagesDetailFragmentLayout_Date);
            date.setText(IceCalendarManager.printDateWithLocale(selectedMessage.sendDate, "M/d/yyyy"));
        } else {
            TextView date = view.findViewById(R.id.MessagesDetailFragmentLayout_Date);
            date.setText(IceCalendarManager.getDateTimeFormat("M/d/yyyy").print(selectedMessage.sendDateTime));
        }
        TextView content = view.findViewById(R.id.MessagesDetailFragmentLayout_Content);
        content.setText(selectedMessage.parsedContent);
        TextView content1 = view.findViewById(R.id.MessagesDetailFragmentLayout_Content);
        // The custom movement method makes links inside parsedContent respond to taps. Without it
        // the text would show but the links would not react.
        content1.setMovementMethod(new CustomLinkMovementMethod(requireActivity()));
    }
    
}
