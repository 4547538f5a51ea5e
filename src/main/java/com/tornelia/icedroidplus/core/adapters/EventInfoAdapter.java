package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tornelia.icedroidplus.core.domain.CompanyInfo;
import com.tornelia.icedroidplus.core.domain.EventInfo;
import com.tornelia.icedroidplus.core.domain.EventInfoHeaderRow;
import com.tornelia.icedroidplus.core.domain.EventInfoRow;
import com.tornelia.icedroidplus.core.global.domain.Row;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;

/**
 * Read-only list of events grouped under one header per company, with companies in name order and
 * events ordered by start time, then function, then location.
 */
public class EventInfoAdapter extends BaseIceAdapter {
	public static final String TAG = "EventInfoAdapter";

    private LayoutInflater inflater;

    private List<Row> data = new ArrayList<>();

    public EventInfoAdapter(Context context, List<EventInfo> initialEvents, List<CompanyInfo> finalCompanies) {
        super(context);
        inflater = LayoutInflater.from(context);

        // events and companies must be non-null, or the loops in filterSortEvents fail.
        filterSortEvents(initialEvents, finalCompanies);
    }

    private void filterSortEvents(List<EventInfo> events, List<CompanyInfo> companies) {
        final List<EventInfo> filteredAndSortedEvents = new ArrayList<>();

        // Keep only the events whose company is in the given companies list
        for (EventInfo e : events) {
            for (CompanyInfo c : companies) {
                // An exact, case-sensitive match against companyName; events whose company is not
                // listed are dropped.
                if (e.company.equals(c.companyName)) {
                    filteredAndSortedEvents.add(e);
                    break;
                }
            }
        }

        sortEvents(filteredAndSortedEvents);
    }

    /**
     * Sort events by company name first, then sort events by time using {@link #sortEventsByTime(List)}.
     *
     * @param events : filtered and sorted array list to sort.
     */
    private void sortEvents(List<EventInfo> events) {
        if (events != null) {
            // sort ascending by company name
            Collections.sort(events, (lhs, rhs) -> lhs.company.compareTo(rhs.company));

            // separate events by company into header rows, then sort by time
            String lastCompany = null;
            List<EventInfo> eventsByTime = new ArrayList<>();

            for (EventInfo event : events) {
                // The first event always starts a group, because lastCompany begins as null.
                if(!event.company.equals(lastCompany)) {
                    // Flushes the rows of the previous company before its header is replaced by
                    // the next one. On the first pass the list is empty, so this does nothing.
                    sortEventsByTime(eventsByTime);
                    eventsByTime.clear();
                    eventsByTime.add(event);

                    // The header is added after the previous group's rows and before this group's
                    // rows, which keeps every header directly above its own events.
                    data.add(new EventInfoHeaderRow(context, inflater, event.company));

                    lastCompany = event.company;
                }
                else eventsByTime.add(event);
            }

            // Sort the last array list of same-company events by time
            sortEventsByTime(eventsByTime);
        }
    }

    /**
     * Sort given array list by time, then by function and location, and add a row for each event.
     * @param events : filtered and sorted array list to sort.
     */
    private void sortEventsByTime(List<EventInfo> events) {
        final DateTimeFormatter dtf = IceCalendarManager.getDateTimeFormatICS("h:m a");

        Collections.sort(events, (o1, o2) -> {
            // Times are rebuilt as text such as "9:5 PM" and parsed back. A value the pattern
            // rejects makes the parser throw during the sort.
            DateTime firstDate = dtf.parseDateTime(o1.startHour + ":" + o1.startMinute + " " + o1.startAMPM);
            DateTime secondDate = dtf.parseDateTime(o2.startHour + ":" + o2.startMinute + " " + o2.startAMPM);

            int value = firstDate.compareTo(secondDate);

            if (value == 0) {
                value = o1.eventFunction.toLowerCase().compareTo(o2.eventFunction.toLowerCase());
                if (value == 0) {
                    value = o1.eventLocation.toLowerCase().compareTo(o2.eventLocation.toLowerCase());
                }
            }
            return value;
        });

        for (EventInfo event : events) {
            data.add(new EventInfoRow(context, inflater, event));
        }
    }

	@Override
	public int getCount() {
		return data.size();
	}
	
	@Override
	public Object getItem(int position) {
        return data.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
    public int getViewTypeCount() {
        // Must cover every value returned by getItemViewType, or the view recycler can go out of
        // range.
        return 3; // header, portrait and landscape rows
    }

    @Override
    public int getItemViewType(int position) {
        if (data.get(position) instanceof EventInfoHeaderRow) {
            return 0; // header row
        }
        else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return 1; // portrait event row
        } else {
            return 2; // landscape event row
        }
    }

	@Override
	public boolean isEnabled(int position) {
		// No row can be selected or clicked.
		return false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    return data.get(position).getView(position, convertView, parent);
	}
}
