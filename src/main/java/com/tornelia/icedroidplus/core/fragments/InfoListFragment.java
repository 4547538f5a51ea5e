/*
 * Runs one load-and-show cycle for a list screen. loadFragment finds the views and calls reload,
 * which shows the spinner, runs the subclass's loadData on a pool thread and hands the result back
 * to show on the UI thread. show turns a null result into a null adapter, and showList hides the
 * spinner and shows either the rows or the notice. Subclasses fetch through post, which joins the
 * configured ICS base URL with a service path and turns any failed call into null.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.Utility;

/**
 * An info screen: a title and a list of what one ICS service returned, with a spinner while it
 * loads and a notice when the answer holds nothing. The service is called off the UI thread.
 */
public abstract class InfoListFragment<T> extends BaseIceFragment {
    protected TextView title;
    protected ListView list;
    protected TextView empty;
    protected ProgressBar progress;
    protected Button submit;

    /** Calls the service (off the UI thread); null when it failed. */
    protected abstract T loadData();

    /** The list's adapter for the loaded data (on the UI thread); null when there is nothing to show. */
    protected abstract ListAdapter adapterFor(T data);

    /** The notice shown when there is nothing to show. */
    protected abstract int emptyTextId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, R.layout.info_list_fragment_layout);
    }

    @Override
    protected void loadFragment() {
        title = view.findViewById(R.id.infolist_title);
        list = view.findViewById(R.id.infolist_list);
        empty = view.findViewById(R.id.infolist_empty);
        progress = view.findViewById(R.id.infolist_progress);
        submit = view.findViewById(R.id.infolist_submit);
        // The view fields must be found before reload, since its UI callback touches progress,
        // list and empty.
        reload();
    }

    protected void reload() {
        progress.setVisibility(View.VISIBLE);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            T data = loadData();
            // show touches views, so it is posted back to the UI thread; adapterFor therefore also
            // runs there.
            safeRunOnUiThread(() -> show(data));
        });
    }

    protected void show(T data) {
        showList(data == null ? null : adapterFor(data), emptyTextId());
    }

    /** Shows the rows of the adapter, or the notice when it has none. */
    protected void showList(ListAdapter adapter, int emptyTextId) {
        progress.setVisibility(View.GONE);
        // A null adapter (failed load) and an adapter with zero rows both count as nothing; e.g. a
        // service answering an empty array shows the notice.
        boolean nothing = adapter == null || adapter.getCount() == 0;
        list.setAdapter(adapter);
        list.setVisibility(nothing ? View.GONE : View.VISIBLE);
        empty.setVisibility(nothing ? View.VISIBLE : View.GONE);
        // The notice text is set every time, even when it stays hidden.
        empty.setText(emptyTextId);
    }

    /** Posts the body to an ICS service; the answer's text, or null when the call failed. */
    protected static String post(String service, String body) {
        ServiceResponse response = Utility.post(GlobalSettings.getInstance().icsUrl + service, body);
        // On failure the service path and error are logged and null is returned, which show turns
        // into the notice.
        if (!response.success()) {
            IceLogger.e("InfoListFragment", service + " failed: " + response.mError);
            return null;
        }
        return response.mResponse;
    }
}
