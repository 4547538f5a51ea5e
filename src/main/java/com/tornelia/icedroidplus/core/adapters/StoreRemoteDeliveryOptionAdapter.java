/*
 * Lists remote delivery options, showing each option's label and detail and choosing an icon from
 * its id. getView inflates a row once and caches its views in an InfoItemHolder. On every call it
 * sets both texts and picks the icon by comparing the id, ignoring case, with three known values.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.StoreRemoteDeliveryOption;

import java.util.List;

public class StoreRemoteDeliveryOptionAdapter extends BaseIceAdapter {

    /**
     * Assigned by reference, so the list supplied by the caller is shared with this adapter rather
     * than copied.
     */
    List<StoreRemoteDeliveryOption> data;
    private final LayoutInflater inflater;

    public StoreRemoteDeliveryOptionAdapter(Context context, List<StoreRemoteDeliveryOption> data){
        super(context);
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public StoreRemoteDeliveryOption getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class InfoItemHolder {
        TextView labelTextView;
        TextView detailTextView;
        ImageView icon;
        LinearLayout wrapper;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InfoItemHolder holder;
        View currentView;
        StoreRemoteDeliveryOption item = data.get(position);

        if(convertView == null) {
            holder = new InfoItemHolder();

            currentView = inflater.inflate(R.layout.store_remote_delivery_list_item, parent, false);
            holder.wrapper = currentView.findViewById(R.id.store_remote_delivery_list_item_inner_layout);
            holder.icon = currentView.findViewById(R.id.store_remote_delivery_list_image);
            holder.labelTextView = currentView.findViewById(R.id.store_remote_delivery_list_label);
            holder.detailTextView = currentView.findViewById(R.id.store_remote_delivery_list_detail);

            currentView.setTag(holder);
        } else {
            holder = (InfoItemHolder)convertView.getTag();
            currentView = convertView;
        }

        holder.labelTextView.setText(item.label);
        holder.detailTextView.setText(item.detail);

        // The id must be non-null because equalsIgnoreCase is called on it. Matching ignores case,
        // so "InRoom" and "inroom" select the same icon.
        if (item.id.equalsIgnoreCase("poolside")) {
            holder.icon.setImageResource(R.drawable.store_remote_location_poolside);
        }
        else if (item.id.equalsIgnoreCase("inroom")) {
            holder.icon.setImageResource(R.drawable.store_remote_location_inroom);
        }
        else if (item.id.equalsIgnoreCase("pickup")) {
            holder.icon.setImageResource(R.drawable.store_remote_location_pickup_order);
        }
        else {
            // Clearing the drawable for any other id keeps a recycled row from showing the icon of
            // the option it displayed before.
            holder.icon.setImageDrawable(null);
        }

        return currentView;
    }
}
