/*
 * Shows a copy of the caller's radio stations, one station name per row. It uses the same row
 * layout and text selector as the country list. Rows are inflated once, the text view is cached in
 * a holder stored as the view tag, and only the name is rebound on reuse.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.RadioStation;

import java.util.ArrayList;
import java.util.List;

public class RadioStationAdapter extends BaseIceAdapter {
    private LayoutInflater inflater;
    private List<RadioStation> data;


    public RadioStationAdapter(Context context, List<RadioStation> stations) {
        super(context);
        data = new ArrayList<>();
        // The list is copied, so later changes to the caller's list do not reach the list view.
        data.addAll(stations);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        View vi=convertView;
        RadioItemHolder holder;

        if(convertView==null){
            vi = inflater.inflate(R.layout.radio_item, parent, false);
            holder = new RadioItemHolder();
            holder.text = vi.findViewById(R.id.radioItem_item);
            // The colour is set once on a fresh row; reused rows keep it.
            holder.text.setTextColor(mTheme.radioItemTextSelector(context));

            vi.setTag(holder);
        }
        else{
            holder = (RadioItemHolder) vi.getTag();
        }

        // Rebinding the name every time keeps a recycled row from showing the previous station.
        holder.text.setText(data.get(position).name);

        return vi;
    }

    private static class RadioItemHolder{
        TextView text;
    }
}
