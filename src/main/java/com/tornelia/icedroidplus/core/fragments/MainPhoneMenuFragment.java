/*
 * Shows the phone main menu as one vertical list of rows built from the session's menus.
 * `generateRows` lays them out as the carousel first, then checkerboard rows, then an optional
 * footer, then pages of menu items. `processRows` submits the rows to
 * `MainMenuPhoneRecyclerAdapter`. Rows are built at load time if the session already holds menus;
 * otherwise a session update is requested and its `onMenusUpdated` callback supplies them.
 * `menusLoaded` blocks reapplying data after a successful load until `onPause` or a language
 * change clears it. Both listeners are registered in `loadFragment` and removed in
 * `onDestroyView`.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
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

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.adapters.MainMenuPhoneRecyclerAdapter;
import com.tornelia.icedroidplus.core.domain.CardMenu;
import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.global.domain.Language;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.Session;
import com.tornelia.icedroidplus.core.utility.listeners.MainMenuItemClickListener;
import com.tornelia.icedroidplus.core.utility.listeners.OnSessionUpdatedListener;
import com.tornelia.icedroidplus.core.widget.CheckerboardMenuRowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The main menu carousel and menu rows fragment
 */
public class MainPhoneMenuFragment
        extends BaseIceFragment
        implements MainMenuFragment {

    private TextView noDataLabel;
    private RecyclerView menuList;
    private ProgressBar progress;

    /**
     * Null means nothing is shown yet; `onMenusUpdated` uses this to accept a failed update as a
     * fallback.
     */
    private List<MainMenuPhoneRecyclerAdapter.DataRow> dataRows;

    /**
     * True only after menus were applied from a successful source; while true, later
     * `onMenusUpdated` calls are ignored.
     */
    private boolean menusLoaded = false;
    private final Language.OnLanguageChangedListener mOnLanguageChangedListener = new Language.OnLanguageChangedListener() {

        @Override
        public void onLanguageChanged() {
            // Clearing both the flag and the rows lets the next menus callback apply even if it
            // reports a failed update.
            menusLoaded = false;
            dataRows = null;
            progress.setVisibility(View.VISIBLE);
            menuList.setVisibility(View.GONE);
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
            /* a failed update is still shown while no rows exist yet */
            List<MainMenuPhoneRecyclerAdapter.DataRow> generatedRows = generateRows(Session.getInstance().mMenus);
            // Rows are built on the calling thread, and the `menusLoaded` check happens afterwards
            // on the UI thread.
            if (updated || dataRows == null) {
                safeRunOnUiThread(() -> {
                    if (menusLoaded) {
                        return;
                    }
                    // Takes `updated` rather than true, so a failed update shown as a fallback can
                    // still be replaced by a later successful one.
                    menusLoaded = updated;
                    dataRows = generatedRows;
                    processRows();
                });
            }
        }

        @Override
        public void onGuestUserUnavailable() {
        }

    };

    /**
     * Get a list of data rows to be submitted to the {@link RecyclerView}
     *
     * @param menus the list of {@link GenericMenu} objects we're providing rows for
     */
    @NonNull
    private List<MainMenuPhoneRecyclerAdapter.DataRow> generateRows(@Nullable List<GenericMenu> menus) {
        // The page size comes from resources, so it can differ between configurations.
        int rowSize = resources.getInteger(R.integer.menu_items_per_page);
        List<MainMenuPhoneRecyclerAdapter.DataRow> result = new ArrayList<>();
        List<CardMenu> carouselMenus = new ArrayList<>();
        // With null or empty menus, only the carousel row added at the end remains, so the result
        // is never empty.
        if (menus != null && menus.size() > 0) {
            List<CardMenu> checkerboardMenus = new ArrayList<>(menus.size());
            List<GenericMenu> pageMenus = new ArrayList<>(rowSize);
            for (GenericMenu menu : menus) {
                // A card menu can land in the carousel, in the checkerboard list and in a page row
                // all at once, because the page step below runs for every menu.
                if (menu instanceof CardMenu) {
                    if (menu.includeInCarousel) {
                        carouselMenus.add((CardMenu) menu);
                    }
                    if (menu.isCheckerboardLayout) {
                        checkerboardMenus.add((CardMenu) menu);
                    }
                }
                // A full page is flushed before the next menu is added, so each page holds at most
                // `rowSize` menus. For example, with `rowSize` 4 and 9 menus the pages hold 4, 4
                // and 1.
                if (pageMenus.size() == rowSize) {
                    result.add(new MainMenuPhoneRecyclerAdapter.DataRow.MenuItemsRow(pageMenus));
                    pageMenus = new ArrayList<>();
                }
                pageMenus.add(menu);
            }
            if (!pageMenus.isEmpty()) {
                result.add(new MainMenuPhoneRecyclerAdapter.DataRow.MenuItemsRow(pageMenus));
            }
            // Computed before the checkerboard rows are inserted, so `result.size()` here counts
            // only the page rows.
            boolean addFooter = checkerboardMenus.size() > 0 && result.size() > 0;
            for (int i = 0; i < checkerboardMenus.size(); i++) {
                // Even indices get RTL and odd indices get LTR, so the rows alternate. Inserting
                // at index `i` puts them ahead of every page row. For example, with 2
                // checkerboards and pages [4],[2] the final order is carousel, RTL, LTR, footer,
                // items(4), items(2).
                CheckerboardMenuRowLayout.Direction rowDirection = CheckerboardMenuRowLayout.Direction.RTL;
                if (i % 2 == 1) {
                    rowDirection = CheckerboardMenuRowLayout.Direction.LTR;
                }
                result.add(i, new MainMenuPhoneRecyclerAdapter.DataRow.CheckerboardRow(checkerboardMenus.get(i), rowDirection));
            }
            if (addFooter) {
                result.add(checkerboardMenus.size(), MainMenuPhoneRecyclerAdapter.DataRow.CheckerboardFooterRow.INSTANCE);
            }
        }
        result.add(0, new MainMenuPhoneRecyclerAdapter.DataRow.CarouselRow(carouselMenus));
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, R.layout.fragment_main_phone_menu);
    }

    @Override
    public void onPause() {
        // Cleared so that the first menus update after resuming is applied again.
        menusLoaded = false;
        super.onPause();
    }

    @Override
    public void loadFragment() {
        progress = view.findViewById(R.id.menusProgressIndicator);
        progress.setVisibility(View.VISIBLE);

        noDataLabel = view.findViewById(R.id.menusNoData);

        menuList = view.findViewById(R.id.menusList);
        menuList.setNestedScrollingEnabled(true);
        menuList.setLayoutManager(new LinearLayoutManager(requireContext()));
        menuList.setAdapter(new MainMenuPhoneRecyclerAdapter(
                requireActivity(),
                new MainMenuItemClickListener(requireActivity(), phoneFragmentStackListener)
        ));

        /* setup listeners */
        Session.addOnSessionUpdatedListener(mOnSessionUpdatedListener);
        Language.addOnLanguageChangedListener(mOnLanguageChangedListener);

        /* load data */
        if (Session.getInstance().mMenus != null) {
            menusLoaded = true;
            dataRows = generateRows(Session.getInstance().mMenus);
            processRows();
        } else {
            Session.getInstance().update(context, false, TAG);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removed after the view is destroyed, so callbacks stop touching views that no longer
        // exist.
        Session.removeOnSessionUpdatedListener(mOnSessionUpdatedListener);
        Language.removeOnLanguageChangedListener(mOnLanguageChangedListener);
    }

    @Override
    protected void setIceDescriptions() {
        noDataLabel.setText(IceDescriptions.get("home",
                                                "noDataText"));
        if(menuList.getAdapter() != null) {
            // Rebinds every item so the rows pick up the newly loaded description texts.
            menuList.getAdapter().notifyItemRangeChanged(0, menuList.getAdapter().getItemCount());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rows are rebuilt so the page size read from resources is taken again for the new
        // configuration.
        dataRows = generateRows(Session.getInstance().mMenus);
        processRows();
    }

    private void processRows() {
        if (dataRows != null && dataRows.size() > 0) {
            MainMenuPhoneRecyclerAdapter adapter = (MainMenuPhoneRecyclerAdapter) menuList.getAdapter();
            if (adapter == null) {
                progress.setVisibility(View.GONE);
                noDataLabel.setVisibility(View.VISIBLE);
            } else {
                // Progress, list and no-data visibility change only once the adapter has committed
                // the new list.
                adapter.submitList(dataRows, () -> {
                    progress.setVisibility(View.GONE);
                    menuList.setVisibility(View.VISIBLE);
                    noDataLabel.setVisibility(View.GONE);
                });
            }
            // The data-loaded listener is told in both branches, before the list commit finishes.
            if (dataLoadedListener != null) {
                dataLoadedListener.onDataLoaded();
            }
        } else {
            if (dataLoadedListener != null) {
                dataLoadedListener.onDataLoaded();
            }
            progress.setVisibility(View.GONE);
            noDataLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean openMenu(@NonNull String systemFunction) {
        // Searches the session's menus rather than `dataRows`. The first menu whose system
        // function matches is opened, and true means a match was found, not that the menu has
        // already opened.
        List<GenericMenu> menus = Session.getInstance().mMenus;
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
        // Posted to the view's queue, so the action runs later on the UI thread; by then the
        // activity may be gone, in which case nothing happens.
        view.post(() -> {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                new MainMenuItemClickListener(activity, phoneFragmentStackListener)
                        .determineMenuAction(menu, false);
            }
        });
    }

    @Override
    public String getIdentifierTag() {
        return TAG;
    }

}
