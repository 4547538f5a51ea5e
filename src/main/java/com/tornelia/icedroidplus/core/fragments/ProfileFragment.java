/*
 * Builds the profile screen: a column of menu rows that each swap a new child fragment into a
 * content frame, plus a log in/out row. On tablets the tapped row stays highlighted and a child is
 * shown as soon as the screen becomes visible; on phones the child is removed again when the
 * screen is hidden. The auth row either starts the mobile key flow or opens a logout dialog,
 * chosen by mLogIn, which updateLogInOutText sets from the persisted mobile key state. Logout
 * tears down the SDK session on an IO thread, then clears notifications and refreshes the auth
 * label on the main thread. The fragment-bound subscriptions sit in disposables and are cleared
 * when the view is destroyed.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.application.IceApp;
import com.tornelia.icedroidplus.core.application.IceAllatroGlue;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceImageManager;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.mobilekey.MobileKeyFlowActivity;
import com.tornelia.icedroidplus.core.mobilekey.MobileKeyFlowStatePersister;
import com.tornelia.icedroidplus.core.utility.ActivityAccess;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends BaseIceFragment {

    public static final String TAG = "ProfileFragment";

    /**
     * The six menu rows in a fixed order, filled at the end of loadFragment; toggleActivated walks
     * this list so that only the tapped row is marked activated.
     */
    List<LinearLayout> items = new ArrayList<>();

    private LinearLayout messagesItem, requestsItem, languagesItem, folioItem, settingsItem, authItem;
    private TextView messagesItemLabel, requestsItemLabel, languagesItemLabel, folioItemLabel, settingsItemLabel, authItemLabel, messageIndicator;
    private FrameLayout fragmentContent;
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * True means a tap on the auth row starts login; false means it opens the logout dialog. It
     * starts true, so a tap before the state has loaded goes to the login flow. performLogOut and
     * updateLogInOutText both write it.
     */
    private boolean mLogIn = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The layout id is passed to the base class, and the inherited view field is returned
        // instead of the base call's result.
        super.onCreateView(inflater, container, R.layout.profile_fragment_layout);
        return view;

    }

    @Override
    public void loadFragment() {

        // Frame that navigateFragment and setUserVisibleHint fill with the current child fragment.
        fragmentContent = view.findViewById(R.id.profilefragmentlayout_contentfragment);

        ImageView messageItemIcon = view.findViewById(R.id.profilefragmentlayout_messagesicon);
        messageItemIcon.setImageDrawable(mTheme.iconMessagesSelector(context));
        messagesItemLabel = view.findViewById(R.id.profilefragmentlayout_messagesitemlabel);
        messagesItemLabel.setTextColor(mTheme.profileTextSelector(context));
        messagesItem = view.findViewById(R.id.profilefragmentlayout_messagesitem);
        // Each row click marks the row (tablets only), then replaces the content frame with a
        // freshly built fragment, so every tap reloads the child from scratch.
        messagesItem.setOnClickListener(clicked -> {
            toggleActivated(messagesItem);
            navigateFragment(new MessagesFragment(), "MessagesFragment");
        });
        ImageView requestItemIcon = view.findViewById(R.id.profilefragmentlayout_requestsicon);
        requestItemIcon.setImageDrawable(mTheme.iconRequestselector(context));
        requestsItemLabel = view.findViewById(R.id.profilefragmentlayout_requestsitemlabel);
        requestsItemLabel.setTextColor(mTheme.profileTextSelector(context));
        requestsItem = view.findViewById(R.id.profilefragmentlayout_requestsitem);
        requestsItem.setOnClickListener(clicked -> {
            toggleActivated(requestsItem);
            navigateFragment(new RequestFragment(), "RequestFragment");
        });
        ImageView languagesItemIcon = view.findViewById(R.id.profilefragmentlayout_languageicon);
        languagesItemIcon.setImageDrawable(mTheme.iconLanguageSelector(context));
        languagesItemLabel = view.findViewById(R.id.profilefragmentlayout_languageitemlabel);
        languagesItemLabel.setTextColor(mTheme.profileTextSelector(context));
        languagesItem = view.findViewById(R.id.profilefragmentlayout_languageitem);
        languagesItem.setOnClickListener(clicked -> {
            toggleActivated(languagesItem);
            navigateFragment(new LanguagesFragment(), "LanguagesFragment");
        });
        ImageView folioItemIcon = view.findViewById(R.id.profilefragmentlayout_folioicon);
        folioItemIcon.setImageDrawable(mTheme.iconFolioSelector(context));
        folioItemLabel = view.findViewById(R.id.profilefragmentlayout_folioitemlabel);
        folioItemLabel.setTextColor(mTheme.profileTextSelector(context));
        folioItem = view.findViewById(R.id.profilefragmentlayout_folioitem);
        folioItem.setOnClickListener(clicked -> {
            toggleActivated(folioItem);
            navigateFragment(new FolioFragment(), "FolioFragment");
        });
        ImageView settingsItemIcon = view.findViewById(R.id.profilefragmentlayout_settingsicon);
        settingsItemIcon.setImageDrawable(mTheme.iconSettingsSelector(context));
        settingsItemLabel = view.findViewById(R.id.profilefragmentlayout_settingsitemlabel);
        settingsItemLabel.setTextColor(mTheme.profileTextSelector(context));
        settingsItem = view.findViewById(R.id.profilefragmentlayout_settingsitem);
        settingsItem.setOnClickListener(clicked -> {
            toggleActivated(settingsItem);
            navigateFragment(new SettingsFragment(), "SettingsFragment");
        });

        authItem = view.findViewById(R.id.profilefragmentlayout_authitem);
        // The icon is looked up inside the auth row and captured by the click handler, which spins
        // it during logout.
        final var authItemIcon = authItem.<ImageView>findViewById(R.id.profilefragmentlayout_authicon);
        authItemIcon.setImageDrawable(mTheme.profileSelector(context));
        authItem.setOnClickListener(clicked -> {
            // Disabled at once so that a second tap cannot start a second login or open a second
            // dialog. Only the dialog's cancel paths or updateLogInOutText turn it back on.
            authItem.setEnabled(false);
            if (mLogIn) {
                // Log In
                // Mobile Key Flow
                ActivityAccess.getInstance().onLogInFromProfile();
                // On this path the row stays disabled until updateLogInOutText runs, for example
                // from onResume when the user comes back from the flow.
                MobileKeyFlowActivity.startMobileKeyFlowActivity(context);
            } else {
                // LOG-out dialog
                final String logOutTitle = IceDescriptions.get(
                        requireContext(),
                        "mobileKey",
                        "logOutTitle"
                );
                final String logOutPrompt = IceDescriptions.get(
                        requireContext(),
                        "mobileKey",
                        "logOutPrompt"
                );
                final String logOutCancel = IceDescriptions.get(
                        requireContext(),
                        "mobileKey",
                        "logOutCancel"
                );
                // Gray button cancels and red button confirms; the titles come from the
                // "mobileKey" description section.
                final IceModalDialog dialog = new IceModalDialog();
                dialog.setMessage(logOutPrompt);
                dialog.setGrayButton(logOutCancel);
                // Cancelling leaves the login state as it was, so nothing else would re-enable the
                // row.
                dialog.setGrayButtonClickListener(clickedView -> {
                    authItem.setEnabled(true);
                    dialog.dismiss();
                });
                dialog.setRedButton(logOutTitle);
                dialog.setRedButtonClickListener(clickedView -> {
                    dialog.dismiss();
                    // Each lap is a linear 360-degree turn. Its end action resets the rotation to
                    // 0 and queues another lap with itself as the end action, so the spin repeats
                    // until the animator is cancelled in updateLogInOutText or onDestroyView.
                    // Resetting to 0 each lap keeps the angle from growing without bound.
                    authItemIcon.animate()
                            .rotationBy(360f)
                            .setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime))
                            .setInterpolator(new LinearInterpolator())
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    authItemIcon.setRotation(0f);
                                    authItemIcon.animate()
                                            .rotationBy(360f)
                                            .setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime))
                                            .setInterpolator(new LinearInterpolator())
                                            .withEndAction(this);
                                }
                            });
                    // The logout starts right after the spin begins. The spin stops once
                    // updateLogInOutText runs from the logout's completion.
                    performLogOut();
                });
                // Dismissing by back press or an outside tap also re-enables the row.
                dialog.setOnCancelListener(cancelDialog -> authItem.setEnabled(true));
                dialog.show(
                        getChildFragmentManager(), "IceModalDialog"
                );
            }
        });
        authItemLabel = view.findViewById(R.id.profilefragmentlayout_authitemlabel);
        authItemLabel.setTextColor(mTheme.profileTextSelector(context));

        // On tablets the selector background covers whole rows and the message count view is
        // looked up. On phones only the labels get the background, and the current language flag
        // is shown instead.
        if (Utility.isTabletDevice(getActivity())) {
            messageIndicator = view.findViewById(R.id.messagescount);

            messagesItem.setBackground(mTheme.profileItemSelector(context));
            requestsItem.setBackground(mTheme.profileItemSelector(context));
            languagesItem.setBackground(mTheme.profileItemSelector(context));
            folioItem.setBackground(mTheme.profileItemSelector(context));
            settingsItem.setBackground(mTheme.profileItemSelector(context));
            authItem.setBackground(mTheme.profileItemSelector(context));
        } else {
            messagesItemLabel.setBackground(mTheme.profileItemSelector(context));
            requestsItemLabel.setBackground(mTheme.profileItemSelector(context));
            languagesItemLabel.setBackground(mTheme.profileItemSelector(context));
            folioItemLabel.setBackground(mTheme.profileItemSelector(context));
            settingsItemLabel.setBackground(mTheme.profileItemSelector(context));
            authItemLabel.setBackground(mTheme.profileItemSelector(context));

            // The flag view is made visible whenever a language id is stored, but the image loads
            // only when that id matches a known language. The progress spinner is hidden in every
            // phone case.
            String selectedLanguageId = PropertyLanguage.getInstance().getLanguageId(context);
            if (selectedLanguageId != null) {
                ImageView languageIcon = view.findViewById(R.id.profilefragmentlayout_languageflag);
                languageIcon.setVisibility(View.VISIBLE);
                PropertyLanguage selectedLanguage = PropertyLanguage.getInstance().findById(selectedLanguageId);
                if (selectedLanguage != null) {
                    IceImageManager.getInstance().loadImage(getActivity(), selectedLanguage.mFlag, languageIcon);
                }
            }
            view.findViewById(R.id.profilefragmentlayout_languageflagprogress).setVisibility(View.GONE);
        }

        // Only these rows take part in toggleActivated; the list order has no effect on the
        // result.
        items.add(messagesItem);
        items.add(requestsItem);
        items.add(languagesItem);
        items.add(folioItem);
        items.add(settingsItem);
        items.add(authItem);

        //Global users get requests but no folio
        if (GlobalSettings.getInstance().isGlobalUser) {
            requestsItem.setVisibility(View.VISIBLE);
            folioItem.setVisibility(View.GONE);
        }

        //Hide language option if we only support one language
        if (PropertyLanguage.getInstance().getCount() < 2) {
            languagesItem.setVisibility(View.GONE);
        }

        // Hide the log in/out option when there is no credentials provider
        GlobalSettings.getInstance().getClass();
        // The auth row is shown only when the glue object supplies a credentials provider.
        final var credentialsProvider = IceApp
                .get(requireContext())
                .getIceAllatroGlue()
                .getCredentialsProvider();
        if (credentialsProvider == null) {
            authItem.setVisibility(View.GONE);
        } else {
            authItem.setVisibility(View.VISIBLE);
        }

        // This runs last because it needs messagesItem and, on tablets, messageIndicator to be set
        // already.
        initializeContent();

    }

    @Override
    protected void setIceDescriptions() {
        // Labels come from the "profile" description section. The auth label is not set here
        // because its text depends on the asynchronously loaded login state.
        messagesItemLabel.setText(IceDescriptions.get(
                "profile",
                "messagesLabel"
        ));
        requestsItemLabel.setText(IceDescriptions.get(
                "profile",
                "requestsLabel"
        ));
        languagesItemLabel.setText(IceDescriptions.get(
                "profile",
                "languagesLabel"
        ));
        folioItemLabel.setText(IceDescriptions.get(
                "profile",
                "folioLabel"
        ));
        settingsItemLabel.setText(IceDescriptions.get(
                "profile",
                "settingsLabel"
        ));

        GlobalSettings.getInstance().getClass();
        // Asynchronous: the auth label changes when the persisted state arrives on the main
        // thread.
        updateLogInOutText();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The child currently in the content frame, or null when none has been added.
        final Fragment fragment = getChildFragmentManager().findFragmentById(fragmentContent.getId());
        if (isVisibleToUser) {
            if (Utility.isTabletDevice(getContext())) {
                // On tablets, an empty frame is filled by simulating a tap on the messages row,
                // which both marks the row and navigates. An existing child is replaced by a new
                // instance of the same class and tag so it reloads. That needs a public
                // no-argument constructor; any failure is logged and the old child stays.
                if (fragment == null) {
                    // Nothing shown yet? Show Messages Fragment
                    messagesItem.callOnClick();
                } else {
                    // Update the fragment on return
                    try {
                        getChildFragmentManager().beginTransaction().replace(
                                fragmentContent.getId(),
                                fragment.getClass().newInstance(),
                                fragment.getTag()
                        ).commitAllowingStateLoss();
                    } catch (Throwable t) {
                        IceLogger.e(TAG, "Failed to recreate fragment", t);
                    }
                }
            }
        } else {
            // On phones, leaving the screen removes the child, so the frame is empty the next time
            // the screen is shown. Tablets keep the child while hidden.
            if (fragment != null && !Utility.isTabletDevice(getContext())) {
                try {
                    getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                } catch (Throwable t) {
                    IceLogger.e(TAG, "Failed to remove fragment", t);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the auth label and re-enables the row each time the screen comes back,
        // including after returning from the mobile key flow.
        updateLogInOutText();
    }

    @Override
    public void onDestroyView() {
        // A logout spin restarts itself each lap, so it is cancelled here along with the view.
        if (authItem != null) {
            // The null check covers a view that was destroyed before loadFragment ran. Cancelling
            // the animator stops the self-restarting logout spin from touching a dead view.
            final ImageView authItemIcon = authItem.findViewById(R.id.profilefragmentlayout_authicon);
            authItemIcon.animate().cancel();
            authItemIcon.clearAnimation();
        }
        super.onDestroyView();
        // clear disposes the pending state and logout subscriptions so their callbacks never touch
        // the destroyed view. Unlike dispose, it leaves the container usable for the next view.
        disposables.clear();
    }

    // region Log out operations

    private void performLogOut() {
        // Update the UI
        authItemLabel.setText(IceDescriptions.get(
                "profile",
                "logIn" // Log In Text
        ));
        // The label and flag switch to the logged-out state at once, before the SDK teardown
        // finishes; the row stays disabled until updateLogInOutText runs.
        mLogIn = true;

        ActivityAccess.getInstance().onLogOutFromProfile();

        // Destroy Allatro SDK Session
        final Completable completable = IceApp
                .get(context)
                .getIceAllatroGlue()
                .destroySdk()
                .subscribeOn(Schedulers.io())
                .cache(); // Shared so the SDK is destroyed only once
        // cache runs the teardown only once and replays its outcome to each subscriber. This first
        // subscription is not in disposables, so clearing them when the view goes away does not
        // stop the teardown, and its errors are swallowed here.
        completable.onErrorComplete().subscribe();
        // This subscription receives the cached result on the main thread. An error is logged and
        // then treated as completion, so notifications are cleared and the label refreshed either
        // way. onTerminateDetach drops references to the callbacks once the stream ends.
        disposables.add(completable
                .observeOn(AndroidSchedulers.mainThread())
                .onTerminateDetach()
                .doOnError(throwable -> IceLogger.e(TAG, "Error during logout", throwable))
                .onErrorComplete()
                .subscribe(() -> {
                    final NotificationManager notificationService = (NotificationManager) requireContext()
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    // Removes every notification this app has posted.
                    notificationService.cancelAll();
                    updateLogInOutText();
                })
        );
    }

    private void updateLogInOutText() {
        // Reads the persisted mobile key state on an IO thread and applies it to the auth row on
        // the main thread. Each call adds one more subscription to disposables.
        final IceAllatroGlue iceAllatroGlue = IceApp.get(context).getIceAllatroGlue();
        disposables.add(iceAllatroGlue
                .getMobileKeyStatePersister()
                .getState()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onTerminateDetach()
                .onErrorReturn(throwable -> {
                    // A failed read is logged and mapped to LANDING, which shows the Log In text.
                    IceLogger.e(
                            TAG,
                            "Unexpected failure",
                            throwable
                    );
                    return MobileKeyFlowStatePersister.MobileKeyFlowState.LANDING;
                })
                .subscribe(mobileKeyFlowState -> {
                    // Only RESERVATION_SELECT counts as logged in. For example, LANDING or any
                    // other state gives the "logIn" label and sets mLogIn to true, so the next tap
                    // starts the mobile key flow.
                    if (mobileKeyFlowState == MobileKeyFlowStatePersister.MobileKeyFlowState.RESERVATION_SELECT) {
                        authItemLabel.setText(IceDescriptions.get(
                                "profile",
                                "logOut" // Log Out Text
                        ));
                        mLogIn = false;
                    } else {
                        authItemLabel.setText(IceDescriptions.get(
                                "profile",
                                "logIn" // Log In Text
                        ));
                        mLogIn = true;
                    }
                    // Ends every log in/out action: the row is clickable again and any logout spin
                    // is stopped. The rotation is reset to 0 after the cancel so the icon is left
                    // upright.
                    authItem.setEnabled(true);
                    final ImageView authItemIcon = authItem.findViewById(R.id.profilefragmentlayout_authicon);
                    authItemIcon.animate().cancel();
                    authItemIcon.clearAnimation();
                    authItemIcon.setRotation(0f);
                }));
    }

    // endregion Log out operations

    public void initializeContent() {
        // Tablets only: the messages row and count indicator start activated. The messages child
        // is loaded here only when the fragment is already user-visible; otherwise
        // setUserVisibleHint loads it later through the empty-frame path.
        if (getActivity() != null && Utility.isTabletDevice(getActivity())) {
            messagesItem.setActivated(true);
            messageIndicator.setActivated(true);

            if (getUserVisibleHint()) {
                navigateFragment(new MessagesFragment(), "MessagesFragment");
            }
        }
    }

    private void navigateFragment(BaseIceFragment fragment, String tag) {
        // replace discards whatever child is in the frame. commitAllowingStateLoss lets the commit
        // go through even after the activity has saved its state, at the cost of that change not
        // being restored.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.profilefragmentlayout_contentfragment, fragment, tag);
        transaction.commitAllowingStateLoss();
    }

    private void toggleActivated(LinearLayout itemSelected) {
        // Phones never mark rows activated. On tablets each row is set true or false, so exactly
        // the tapped row ends up activated.
        if (Utility.isTabletDevice(getActivity())) {
            for (LinearLayout item : items) {
                // Only the selected one should be activated
                item.setActivated(item.equals(itemSelected));
            }
        }
    }

}
