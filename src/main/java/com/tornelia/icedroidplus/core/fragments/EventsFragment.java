/*
 * Posts the language id to the events endpoint and reads both the Events and Companies arrays from
 * the one JSON object. The two lists go together to EventInfoAdapter, which builds the rows.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.widget.ListAdapter;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.adapters.EventInfoAdapter;
import com.tornelia.icedroidplus.core.domain.CompanyInfo;
import com.tornelia.icedroidplus.core.domain.EventInfo;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The property's event board: today's events of the listed companies, under one header each.
 */
public class EventsFragment extends InfoListFragment<EventsFragment.Events> {
    public static final String TAG = "EventsFragment";

    /**
     * Carries both lists through InfoListFragment's single data type.
     */
    static class Events {
        List<EventInfo> events;
        List<CompanyInfo> companies;
    }

    @Override
    protected Events loadData() {
        String answer = post(EventInfo.URL, new JSONBuilder().addField("languageId", language.getLanguageId(context)).toString());
        if (answer == null) return null;
        // getJSONArray throws when either array is missing, so a partial answer is logged and
        // treated like a failed request, returning null.
        try {
            JSONObject object = new JSONObject(answer);
            Events events = new Events();
            events.events = EventInfo.parseJsonList(object.getJSONArray("Events"));
            events.companies = CompanyInfo.parseJsonList(object.getJSONArray("Companies"));
            return events;
        } catch (JSONException e) {
            IceLogger.e(TAG, "Bad events", e);
            return null;
        }
    }

    @Override
    protected ListAdapter adapterFor(Events data) {
        // How events and companies are matched and ordered is left entirely to EventInfoAdapter.
        return new EventInfoAdapter(context, data.events, data.companies);
    }

    @Override
    protected int emptyTextId() {
        return R.string.info_no_events;
    }

    @Override
    protected void setIceDescriptions() {
        title.setText(IceDescriptions.get("events", "titleLabel"));
    }
}
