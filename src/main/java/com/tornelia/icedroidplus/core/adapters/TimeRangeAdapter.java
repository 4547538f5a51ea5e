/*
 * Builds six fixed four-hour time-range labels covering one day and serves them as picker rows,
 * remembering which one matches the range passed in. The constructor formats every label with
 * getTimeRange and then scans for the caller's selection, so getSelectedPosition is final as soon
 * as construction ends. getView inflates or recycles a row and writes the label for the requested
 * position into it.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class TimeRangeAdapter extends BaseIceAdapter {

    public static final String TAG = "DateRangeAdapter";

    /**
     * Six formatted labels in fixed order, built once in the constructor; getCount, getItem and
     * getView all read this list by position.
     */
    private List<String> data = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Stays -1 when the selection is null or matches no label, so callers must treat -1 as
     * "nothing selected".
     */
    private int selectedPosition = -1;

    /**
     * Adapter constructor responsible for adding the time range to the internal list
     * and determining if the selectedTimeRange is in the internal list
     * @param context sanctioned context
     * @param selectedTimeRange selected DateRange
     */
    public TimeRangeAdapter(Context context, String selectedTimeRange) {
        super(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Start hours 0, 4, 8, 12, 16 and 20 step by four so the six ranges join end to end across
        // the day.
        data.add(getTimeRange(0));
        data.add(getTimeRange(4));
        data.add(getTimeRange(8));
        data.add(getTimeRange(12));
        data.add(getTimeRange(16));
        data.add(getTimeRange(20));

        for (int i = 0; i < data.size(); i++) {
            if (selectedTimeRange != null) {
                // Matching is exact text equality against the formatted labels, so the selection
                // must have been produced with the same pattern and formatter settings to be
                // found.
                if (data.get(i).equals(selectedTimeRange)) {
                    selectedPosition = i;
                    break;
                }
            }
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

    /**
     * Method for getting the position of the selectedTimeRange in the internal timerange list
     * @return position of the selectedTimeRange
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        View returnView;
        if (convertView == null) {
            holder = new ItemHolder();
            returnView = inflater.inflate(R.layout.flight_stat_info_picker_item, parent, false);
            holder.item = returnView.findViewById(R.id.flightstatinfopicker_item);
            // Theme selectors are applied only when a row is inflated; recycled rows keep the ones
            // set here.
            holder.item.setBackground(mTheme.pickerItemCheckedBgSelector(context));
            holder.item.setTextColor(mTheme.pickerItemCheckedTextSelector(context));
            returnView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
            returnView = convertView;
        }

        holder.item.setText(data.get(position));
        return returnView;
    }

    private static class ItemHolder {
        TextView item;
    }

    /**
     * Method used to create a time range
     * @return String representation of a timeRange
     */
    private String getTimeRange(int hour) {
        DateTime start = IceCalendarManager.getTrimmedInstance()
                .withHourOfDay(hour)
                .withMinuteOfHour(0)
                .withSecondOfMinute(0);
        DateTime end = start.plusHours(4);
        SimpleDateFormat sdf = IceCalendarManager.getSimpleDateFormat("h:mm a");

        // With "h:mm a", hour 0 prints as 12, so in an English locale the first label is "12:00 AM
        // - 4:00 AM" and hour 20 gives "8:00 PM - 12:00 AM", because the end time rolls into the
        // next day.
        return sdf.format(start.toDate()) + " - " + sdf.format(end.toDate());
    }
}
