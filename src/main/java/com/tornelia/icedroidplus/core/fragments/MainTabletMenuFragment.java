/*
 * Shows the tablet main menu as a horizontal list of the session's menus, plus a "view all" button
 * that opens `AllMenusFragment` through `changeFragmentListener`. Menus come from the session at
 * load time, or from `onMenusUpdated` when it reports success; failed updates are ignored.
 * `menusLoaded` blocks repeated application until `onPause` or a language change clears it.
 * `processMenus` decides between the list and the no-data state. `initializePaging` creates a new
 * adapter and sets margins from the screen height, both on load and after each configuration
 * change.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tornelia.android.widget.ActiveButtonPlus;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.adapters.RecyclerMainMenuAdapter;
import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.global.domain.Language;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.Session;
import com.tornelia.icedroidplus.core.utility.listeners.MainMenuClickListener;
import com.tornelia.icedroidplus.core.utility.listeners.OnSessionUpdatedListener;

import java.util.List;

/**
 * Provides the tablet menu landing page
 */
public class MainTabletMenuFragment
        extends BaseIceFragment
        implements MainMenuFragment {

    private TextView noDataLabel;
    private ActiveButtonPlus viewAllButton;
    private RecyclerView menuRecyclerView;
    private ProgressBar progress;

    /**
     * Holds the session's menu list reference; `initializePaging` and `openMenu` both read it.
     */
    private List<GenericMenu> mMenus;
    private boolean menusLoaded = false;
    private final Language.OnLanguageChangedListener mOnLanguageChangedListener = new Language.OnLanguageChangedListener() {

        @Override
        public void onLanguageChanged() {
            // `mMenus` is kept, so `openMenu` still searches the previous list until the next
            // successful update.
            menusLoaded = false;
            progress.setVisibility(View.VISIBLE);
            menuRecyclerView.setVisibility(View.GONE);
        }

    };

    private final OnSessionUpdatedListener mOnSessionUpdatedListener = new OnSessionUpdatedListener() {

        @Override
        public void onSessionUpdated(boolean updated) {
            /* nothing to do here */
        }

        @Override
        public void onUserUpdated(boolean updated) {
            /* nothing to do here */
        }

        @Override
        public void onMessagesUpdated(boolean updated, int unreadMessageCount) {
            /* no message-related logic in this fragment */
        }

        @Override
        public void onMenusUpdated(boolean updated) {
            // Unlike the phone fragment, a failed update never fills an empty screen here; the
            // progress stays visible.
            if (updated) {
                safeRunOnUiThread(() -> {
                    if (menusLoaded) {
                        return;
                    }
                    menusLoaded = true;
                    mMenus = Session.getInstance().mMenus;
                    processMenus();
                });
            }
        }

        @Override
        public void onGuestUserUnavailable() {
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, R.layout.fragment_main_tablet_menu);
        // The base call inflates into the inherited `view` field, which is returned.
        return view;
    }

    @Override
    public void onPause() {
        menusLoaded = false;
        super.onPause();
    }

    @Override
    public void loadFragment() {
        progress = view.findViewById(R.id.menusProgressIndicator);
        noDataLabel = view.findViewById(R.id.menusNoData);
        menuRecyclerView = view.findViewById(R.id.menusRecylerView);
        menuRecyclerView.setHasFixedSize(true);
        // Horizontal and not reversed, so menus scroll sideways from the start edge.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        menuRecyclerView.setLayoutManager(layoutManager);
        viewAllButton = view.findViewById(R.id.menusViewAllButton);
        viewAllButton.setCompoundDrawablesWithIntrinsicBounds(mTheme.iconViewAll(context), null, null, null);
        viewAllButton.setOnClickListener(v -> {
            if (changeFragmentListener != null) {
                AllMenusFragment menusFragment = new AllMenusFragment();
                // The nested fragment forwards its changes through this fragment's listener, which
                // is re-checked at the moment each change happens.
                menusFragment.setChangeFragmentListener((fragment, title, image, ratio) -> {
                    if (changeFragmentListener != null) {
                        changeFragmentListener.changeFragment(fragment, title, image, ratio);
                    }
                });
                changeFragmentListener.changeFragment(menusFragment,
                                                      IceDescriptions.get("home",
                                                                          "viewAllLabel"),
                                                      null,
                                                      1.0f);
            }
        });

        /* listeners */
        Session.addOnSessionUpdatedListener(mOnSessionUpdatedListener);
        // Registered before any update request, so the menus callback is not missed.
        Language.addOnLanguageChangedListener(mOnLanguageChangedListener);

        /* load data */
        if (Session.getInstance().mMenus != null) {
            menusLoaded = true;
            mMenus = Session.getInstance().mMenus;
            processMenus();
        } else {
            // Non-forced update; the result arrives through `onMenusUpdated`.
            Session.getInstance().update(context, false, TAG);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Session.removeOnSessionUpdatedListener(mOnSessionUpdatedListener);
        // Removed after the view is gone, so callbacks cannot touch released views.
        Language.removeOnLanguageChangedListener(mOnLanguageChangedListener);
    }

    @Override
    protected void setIceDescriptions() {
        noDataLabel.setText(IceDescriptions.get("home",
                                                "noDataText"));
        viewAllButton.setText(IceDescriptions.get("home",
                                                  "viewAllLabel"));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recreates the adapter and recomputes margins, since the screen height may have changed;
        // this does nothing while no menus are held.
        initializePaging();
    }

    private void initializePaging() {
        if (mMenus == null) {
            return;
        }
        RecyclerMainMenuAdapter menuAdapter =
                new RecyclerMainMenuAdapter(context, mMenus, changeFragmentListener);
        menuRecyclerView.setAdapter(menuAdapter);
        // vertical margins of the menu as a fraction of the screen height
        TypedValue typedValue = new TypedValue();
        // The dimension resource is read as a plain float fraction. For example, a 1200 px tall
        // screen with 0.1 gives 120 px top and bottom margins, truncated by the int cast.
        getResources().getValue(R.dimen.menu_vertical_margin_pct, typedValue, true);
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) menuRecyclerView.getLayoutParams();
        params.bottomMargin = params.topMargin =
                (int) (getResources().getDisplayMetrics().heightPixels * typedValue.getFloat());
        // Progress is hidden and the list shown only after the adapter and margins are in place.
        menuAdapter.notifyDataSetChanged();
        progress.setVisibility(View.GONE);
        menuRecyclerView.setVisibility(View.VISIBLE);
    }

    private void processMenus() {
        // An empty or null list hides "view all" and shows the no-data label; the data-loaded
        // listener is told in both cases.
        if (mMenus != null && mMenus.size() > 0) {
            initializePaging();
            if (dataLoadedListener != null) {
                dataLoadedListener.onDataLoaded();
            }
        } else {
            if (dataLoadedListener != null) {
                dataLoadedListener.onDataLoaded();
            }
            progress.setVisibility(View.GONE);
            viewAllButton.setVisibility(View.GONE);
            noDataLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean openMenu(@NonNull String systemFunction) {
        // Searches the fragment's cached menus, not the session. The first system function match
        // is opened and true is returned; the open itself is posted.
        List<GenericMenu> menus = mMenus;
        if (systemFunction != null && menus != null && menus.size() > 0) {
            for (GenericMenu menu : menus) {
                if (systemFunction.equals(menu.systemFunction)) {
                    openMenu(menu);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void openMenu(@NonNull GenericMenu menu) {
        // Deferred to the view's queue on the UI thread; if the fragment has lost its activity by
        // then, nothing is opened.
        view.post(() -> {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                new MainMenuClickListener(activity, changeFragmentListener, menu)
                        .determineMenuAction(menu, false);
            }
        });
    }

    @Override
    public String getIdentifierTag() {
        // Returns the interface's shared tag rather than a class-specific one.
        return MainMenuFragment.TAG;
    }

}
