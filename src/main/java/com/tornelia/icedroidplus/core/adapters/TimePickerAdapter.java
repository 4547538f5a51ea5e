/*
 * Shows a list of time strings in a layout and text view supplied by the caller, dimming any value
 * that is not in the public validValues list. The constructor copies the given strings into both
 * data and validValues, so every entry starts fully visible. Callers can then narrow validValues,
 * and getView applies the 0.25 alpha the next time it binds a row.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;

import java.util.ArrayList;
import java.util.List;

public class TimePickerAdapter extends BaseIceAdapter {

    public static final String TAG = TimePickerAdapter.class.getSimpleName();
    private int layoutResourceId;
    private int textViewResourceId;
    private List<String> data = new ArrayList<>();
    /**
     * Public and mutable; getView tests membership with String equality.
     */
    public List<String> validValues = new ArrayList<>();
    private LayoutInflater inflater;

    public TimePickerAdapter(Context context, int resource, int textViewResourceId, List<String> objects, int firstViewToActivate) {
        super(context);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutResourceId = resource;
        this.textViewResourceId = textViewResourceId;
        // addAll copies the elements, so later changes to the caller's list do not affect this
        // adapter.
        this.data.addAll(objects);
        this.validValues.addAll(objects);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        TimeItemHolder holder;
        View currentView;
        if (convertView == null) {
            holder = new TimeItemHolder();
            currentView = inflater.inflate(layoutResourceId, parent, false);
            holder.timeItem = currentView.findViewById(textViewResourceId);

            // The theme text color is applied only for the time_picker_item layout; other layouts
            // keep their own styling.
            if (layoutResourceId == R.layout.time_picker_item) {
                holder.timeItem.setTextColor(mTheme.timePickerItemTextSelector(context));
            }

            currentView.setTag(holder);
        } else {
            holder = (TimeItemHolder) convertView.getTag();
            currentView = convertView;
        }

        holder.timeItem.setText((String)getItem(position));

        // alpha out values that aren't in the valid list
        if (!validValues.contains(getItem(position))) {
            currentView.setAlpha(0.25f);
        }
        else {
            // Resets to full opacity because a recycled row may have been dimmed for a different
            // value.
            currentView.setAlpha(1.0f);
        }

        return currentView;
    }

    private class TimeItemHolder {
        TextView timeItem;
    }


}
