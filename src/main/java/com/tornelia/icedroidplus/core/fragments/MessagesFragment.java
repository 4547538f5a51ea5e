/*
 * Lists the messages held in Session, keeps the unread-count badge in the host activity in sync,
 * and opens a message's detail when it is tapped. loadFragment binds the views, shows whatever
 * Session already holds, then calls loadMessages to start a background update. The result comes
 * back through mOnSessionUpdatedListener. That listener is registered only between onViewCreated
 * and onDestroyView, and it hands off to displayMessages on the UI thread. A private
 * SharedPreferences file records two things: each message id once it has been read, and the id of
 * the newest message in the last successful fetch. setIceDescriptions writes to title and noData,
 * so it needs loadFragment to have assigned them first.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.activities.DashboardIceActivity;
import com.tornelia.icedroidplus.core.adapters.MessagesAdapter;
import com.tornelia.icedroidplus.core.global.domain.Message;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.IceNumberManager;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.ActivityAccess;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.Session;
import com.tornelia.icedroidplus.core.utility.listeners.OnSessionUpdatedListener;

import java.util.List;

public class MessagesFragment extends BaseIceFragment {
    
    /**
     * This key lives in the same preferences file as the per-message read flags, whose keys are
     * the message ids themselves.
     */
    public static final String PREF_LAST_SEEN_MESSAGE = "last_seen_message";
    public static final String TAG = "MessagesFragment";
    /**
     * Only onMessagesUpdated reacts; the other session callbacks are left empty on purpose.
     */
    private final OnSessionUpdatedListener mOnSessionUpdatedListener = new OnSessionUpdatedListener() {
        @Override
        public void onSessionUpdated(boolean success) {
        
        }
        
        @Override
        public void onMenusUpdated(boolean success) {
        
        }
        
        @Override
        public void onUserUpdated(boolean success) {
        
        }
        
        @Override
        public void onMessagesUpdated(boolean success, int newMessagesCount) {
            // The list is read before switching threads, so the UI lambda works on this snapshot.
            final List<Message> newMessages = Session.getInstance().mMessages;
            safeRunOnUiThread(() -> {
                if (success) {
                    // This runs only on success. It stores the first message's id, or null for a
                    // null or empty list; with SharedPreferences, putString with null removes the
                    // key.
                    messagesReadCache.edit().putString(PREF_LAST_SEEN_MESSAGE, newMessages == null || newMessages.isEmpty() ? null : newMessages.get(0).messageId).apply();
                }
                
                // This runs even when the update failed. That still hides the progress bars and
                // re-enables refresh, so the screen never stays stuck loading.
                displayMessages(newMessages, newMessagesCount);
            });
        }
        
        @Override
        public void onGuestUserUnavailable() {
        
        }
    };
    private TextView messagesIndicator;
    private RecyclerView messagesListView;
    private TextView noData;
    private ImageButton refresh;
    private TextView title;
    private ProgressBar progress;
    private ProgressBar profileProgress;
    private MessagesAdapter messagesAdapter;
    /**
     * Keys are message ids with the value "Read", plus PREF_LAST_SEEN_MESSAGE.
     */
    private SharedPreferences messagesReadCache;
    
    public MessagesFragment() {
    
    }
    
    @Override
    protected void setIceDescriptions() {
        title.setText(IceDescriptions.get("profile", "messagesLabel"));
        noData.setText(IceDescriptions.get("profile", "noMessagesLabel"));
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened in onCreate so it exists before any session callback or click can use it.
        messagesReadCache = requireContext().getSharedPreferences(getString(R.string.messages_read_cache), android.content.Context.MODE_PRIVATE);
        // only track when not being restored, e.g. after a screen rotation
        if(savedInstanceState == null)
            ActivityAccess.getInstance().onNavigateMessages();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, R.layout.messages_fragment_layout);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and removed in onDestroyView, so callbacks that touch view fields only
        // arrive while the view exists.
        Session.addOnSessionUpdatedListener(mOnSessionUpdatedListener);
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Session.removeOnSessionUpdatedListener(mOnSessionUpdatedListener);
    }
    
    @Override
    public void loadFragment() {
        title = view.findViewById(R.id.MessagesFragmentLayout_Title);
        noData = view.findViewById(R.id.MessagesFragmentLayout_NoData);
        // On tap: open the detail and mark the message "Read" in memory. Then clear the unread dot
        // on its row if that row is currently bound, record the read in preferences the first time
        // only, and start a silent refresh.
        messagesAdapter = new MessagesAdapter(requireContext(), (messageInView) -> {
            setMessageDetail(messageInView);
            messageInView.messageStatus = "Read";
            List<Message> shownMessages = Session.getInstance().mMessages;
            // Finds the row through Session's list, so the list order must match the adapter's
            // positions. A null list or a missing message gives -1, and an off-screen row gives a
            // null holder; both skip the dot update.
            int position = shownMessages == null ? -1 : shownMessages.indexOf(messageInView);
            RecyclerView.ViewHolder holder = position < 0 ? null : messagesListView.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                holder.itemView.findViewById(R.id.MessageItemLayout_StatusIndicator).setActivated(false);
            }
            
            String messageReadState = messagesReadCache.getString(messageInView.messageId, null);
            IceLogger.d(TAG, "Caching message as read: " + messageInView.messageId);
            // Only the first read of an id touches the badge, so reopening a message already read
            // does not lower the count again.
            if (messageReadState == null) {
                final SharedPreferences.Editor editor = messagesReadCache.edit();
                editor.putString(messageInView.messageId, "Read");
                editor.apply();
                
                // Decrease unread message count.
                int unreadMessageCount = Session.getInstance().getMessageUnreadCount(context) + 1;
                if (unreadMessageCount == 1) {
                    messagesIndicator.setVisibility(View.GONE);
                } else {
                    messagesIndicator.setText(IceNumberManager.formatNumber(Integer.toString(unreadMessageCount - 1)));
                }
            }
            // false keeps the list on screen with no spinner; only the refresh button is disabled
            // until the update returns.
            loadMessages(false);
        });

        messagesListView = view.findViewById(R.id.MessagesFragmentLayout_MessagesList);
        messagesListView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL);
        Drawable verticalDivider = ContextCompat.getDrawable(requireContext(), R.drawable.bg_list_divider);
        DrawableCompat.setTint(verticalDivider, mTheme.getSeparatorBgColor());
        dividerItemDecoration.setDrawable(verticalDivider);
        messagesListView.addItemDecoration(dividerItemDecoration);
        messagesListView.setAdapter(messagesAdapter);
        
        // The badge belongs to the host activity's layout, not this fragment's, so it is looked up
        // through getActivity().
        messagesIndicator = getActivity().findViewById(R.id.messagescount);
        messagesIndicator.setBackground(mTheme.messageIndicatorSelector(context));
        messagesIndicator.setTextColor(mTheme.messageIndicatorTextSelector(context));
        progress = view.findViewById(R.id.MessagesFragmentLayout_Progress);
        // On tablets a close button is shown unless the host is DashboardIceActivity. On phones
        // the back button and the activity's profile progress bar are used instead.
        if (Utility.isTabletDevice(getActivity())) {
            ImageButton close = view.findViewById(R.id.MessagesFragmentLayout_Close);
            close.setImageDrawable(mTheme.closeSelector(context));
            if (getActivity() instanceof DashboardIceActivity) {
                close.setVisibility(View.GONE);
            } else {
                close.setVisibility(View.VISIBLE);
            }
            close.setOnClickListener(this::onCloseClick);
        } else {
            // Assigned only on phones. displayMessages uses the same tablet check before touching
            // it, so it is never used while null.
            profileProgress = getActivity().findViewById(R.id.ProfileFragmentLayout_Progress);
            ImageButton back = view.findViewById(R.id.MessagesFragmentLayout_Back);
            back.setImageDrawable(mTheme.browserBackSelector(context));
            back.setOnClickListener(v -> {
                FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                ft.remove(this);
                ft.commit();
            });
        }
        refresh = view.findViewById(R.id.MessagesFragmentLayout_Refresh);
        refresh.setImageDrawable(mTheme.browserRefreshSelectorInverse(context));
        refresh.setOnClickListener(v -> loadMessages(true));

        // Cached messages show at once. The follow-up fetch shows the full-screen progress bar
        // only when there was nothing cached to show.
        List<Message> messages = Session.getInstance().mMessages;
        displayMessages(messages, Session.getInstance().getMessageUnreadCount(context));
        loadMessages(messages == null || messages.isEmpty());
    }
    
    /**
     * true hides the list and the no-data text and shows progress. In every case refresh is
     * disabled and dimmed to half alpha until displayMessages restores it when the listener fires.
     */
    private void loadMessages(final boolean visual) {
        if (visual) {
            messagesListView.setVisibility(View.GONE);
            noData.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
        }
        refresh.setEnabled(false);
        refresh.setAlpha(0.5F);

        // Passes the application context rather than the fragment's context, since the update runs
        // on the shared thread pool and may finish after this fragment is gone.
        Session.getInstance().updateMessages(context.getApplicationContext(), AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    private void displayMessages(List<Message> array, int newMessagesCount) {
        // Shows the badge only for a positive count; zero or a negative number hides it.
        messagesIndicator.setText(IceNumberManager.formatNumber(newMessagesCount));
        if (newMessagesCount > 0) {
            messagesIndicator.setVisibility(View.VISIBLE);
        } else {
            messagesIndicator.setVisibility(View.GONE);
        }
        if (!Utility.isTabletDevice(getActivity()))
            profileProgress.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);

        // A null check; the adapter is created in loadFragment, before any list is shown.
        if (messagesAdapter != null) {
            messagesAdapter.submitNewList(array);
        }

        // A null or empty list shows the no-data text in place of the list.
        if (array == null || array.size() == 0) {
            noData.setVisibility(View.VISIBLE);
            messagesListView.setVisibility(View.GONE);
        } else {
            noData.setVisibility(View.GONE);
            messagesListView.setVisibility(View.VISIBLE);
        }

        refresh.setEnabled(true);
        refresh.setAlpha(1.0F);
    }
    
    /**
     * replace keeps at most one detail fragment in the container, which is found by
     * MessagesDetailFragment.TAG. The transaction is not added to the back stack.
     */
    private void setMessageDetail(Message selectedMessage) {
        FragmentTransaction ft = getParentFragmentManager().beginTransaction();
        Bundle args = new Bundle();
        args.putParcelable("selectedMessage", selectedMessage);
        MessagesDetailFragment detailsFrag = new MessagesDetailFragment();
        detailsFrag.setArguments(args);
        ft.replace(R.id.MessagesFragmentLayout_MessageDetails, detailsFrag, MessagesDetailFragment.TAG);
        ft.commit();
    }
    
}
