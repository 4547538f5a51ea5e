/*
 * Lists available times as checkable rows and keeps a single chosen time. Checking a row stores
 * its DateTime in selectedValue and refreshes the whole list, so every other row rebinds as
 * unchecked. The caller's list is used directly, not copied. getSelectedValue returns the choice,
 * which is null until some row is checked.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;

import java.util.List;

import org.joda.time.DateTime;

public class StoreItemAvailabilityAdapter extends BaseIceAdapter {
    private LayoutInflater inflater;
    private List<DateTime> data;
    private DateTime selectedValue;

    public StoreItemAvailabilityAdapter(Context context, List<DateTime> times) {
        super(context);
        inflater = LayoutInflater.from(context);
        data = times;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public DateTime getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the time in epoch milliseconds, so two entries for the same instant share an id.
        return getItem(position).getMillis();
    }

    public DateTime getSelectedValue() {
        return selectedValue;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        ItemHolder holder;

        if(convertView==null){
            holder = new ItemHolder();

            vi = inflater.inflate(R.layout.store_selection_item_layout, parent, false);

            holder.check = vi.findViewById(R.id.storeselectionitem_check);
            holder.check.setBackground(mTheme.checkboxBgCheckedSelector(context));
            holder.name = (TextView) vi.findViewById(R.id.storeselectionitem_name);

            vi.setTag(holder);
        }
        else{
            holder = (ItemHolder) vi.getTag();
        }

        holder.name.setText(IceCalendarManager.printTimeWithLocale(context, data.get(position)));

        // The old listener is removed before setChecked. Otherwise, restoring a recycled row's
        // checked state would fire the listener of the position it showed before and move the
        // selection.
        holder.check.setOnCheckedChangeListener(null);
        // A row is checked only when its time equals selectedValue. Joda's DateTime.equals also
        // compares the chronology and zone, so the same instant in another zone does not match.
        holder.check.setChecked(data.get(position).equals(selectedValue));
        holder.check.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Unchecking is ignored: selectedValue keeps its value, and only checking another row
            // replaces it.
            if(isChecked){
                selectedValue = data.get(position);
                // Refreshing every row here is what clears the check on the previously chosen row.
                notifyDataSetChanged();
            }
        });

        return vi;
    }


    private static class ItemHolder{
        CheckBox check;
        TextView name;
    }
}
