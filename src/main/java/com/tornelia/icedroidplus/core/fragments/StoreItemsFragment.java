/*
 * Shows the items of one store menu as a list. loadFragment finds the views, binds an adapter over
 * the shared items list and starts loadItems. loadItems posts the menu id and language to the web
 * service's getStoreItems on a worker thread. Back on the UI thread it replaces the items,
 * refreshes the adapter, hides the spinner and shows the empty text when nothing came back.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.activities.StoreIceActivity;
import com.tornelia.icedroidplus.core.adapters.StoreItemsAdapter;
import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.domain.StoreItem;
import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * The items of a store menu (argument "selectedMenu"), loaded from ICS; tapping one opens its
 * detail to add it to the cart.
 */
public class StoreItemsFragment extends BaseIceFragment {
    public static final String TAG = "StoreItemsFragment";

    /**
     * The adapter gets this list by reference, so clearing and refilling it and then calling
     * notifyDataSetChanged is what updates the rows on screen.
     */
    private final List<StoreItem> items = new ArrayList<>();
    private StoreItemsAdapter adapter;
    private ProgressBar progress;
    private TextView empty;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return onCreateView(inflater, container, R.layout.store_items_fragment_layout);
    }

    @Override
    protected void loadFragment() {
        ListView list = view.findViewById(R.id.storeitems_list);
        progress = view.findViewById(R.id.storeitems_progress);
        empty = view.findViewById(R.id.storeitems_empty);
        adapter = new StoreItemsAdapter(this, items, false);
        list.setAdapter(adapter);
        loadItems();
    }

    @Override
    protected void setIceDescriptions() {
        // Uses empty, which loadFragment finds, so it must run after loadFragment; before that,
        // empty is null.
        empty.setText(IceDescriptions.get("stores", "noItemsText"));
    }

    private void loadItems() {
        GenericMenu menu = requireArguments().getParcelable("selectedMenu");
        // Without the argument no request is made and the spinner is never shown.
        if (menu == null) return;
        progress.setVisibility(View.VISIBLE);
        final String body = new JSONBuilder().addField("menuId", menu.id)
                .addField("languageId", language.getLanguageId(context)).toString();
        // Read here on the calling thread, so the worker only needs the two captured strings and
        // never touches the menu.
        final String menuTitle = menu.title;
        Executors.newSingleThreadExecutor().execute(() -> {
            ServiceResponse response = Utility.post(GlobalSettings.getInstance().icsUrl + "WSStore.asmx/getStoreItems", body);
            // A failed request gives an empty list rather than an error, so the user sees the
            // no-items text.
            List<StoreItem> loaded = response.success()
                    ? StoreItem.parseJsonList(response.mResponse, StoreIceActivity.STORE_TYPE, menuTitle)
                    : new ArrayList<>();
            safeRunOnUiThread(() -> {
                // The items list and the adapter are changed only inside this block, never from
                // the worker thread.
                items.clear();
                items.addAll(loaded);
                adapter.notifyDataSetChanged();
                progress.setVisibility(View.GONE);
                // Decided after the refill: for example, zero loaded items shows the text and
                // three loaded items hide it.
                empty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            });
        });
    }
}
