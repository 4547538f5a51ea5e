/*
 * Builds the list of airline names for a picker. It merges the given airline names with the
 * airline of each flight history entry, skipping exact duplicates, and sorts them ignoring case.
 * It then puts an "all" label at index 0. The constructor also finds the row of selectedAirline in
 * that shifted list, so getSelectedPosition matches the indexes used by getItem and getView. Rows
 * are inflated once and reused through a holder kept in the view's tag.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.FlightHistoryInfo;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AirlineInfoAdapter extends BaseIceAdapter {
    public static final String TAG = "AirlineInfoAdapter";

    private LayoutInflater inflater;

    private List<String> data = new ArrayList<>();

    /**
     * Index into data counting the "all" row; it stays 0 when nothing matches.
     */
    private int selectedPosition = 0;

    public AirlineInfoAdapter(Context context, List<String> existingAirlines, List<FlightHistoryInfo> info, String selectedAirline) {
        super(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(existingAirlines!=null){
            data.addAll(existingAirlines);
        }

        if (info != null) {
            // Add the airlines that we didnt already have to the data list
            for(FlightHistoryInfo flightInfo:info){
                // contains is case-sensitive, so "Delta" and "delta" would both be kept;
                // duplicates already inside existingAirlines are not removed either.
                if(!data.contains(flightInfo.airlineinfo.name)){
                    data.add(flightInfo.airlineinfo.name);
                }
            }
        }

        // sort alphabetically, ignoring case
        Collections.sort(data, String::compareToIgnoreCase);
        // offset by one for the "all" entry inserted at the top
        for(int i = 0; i < data.size(); i++){
            // If nothing matches, selectedPosition stays 0, which points at the "all" entry.
            if(data.get(i).equalsIgnoreCase(selectedAirline)) {
                // Example: sorted ["Alpha", "beta"] with selectedAirline "BETA" matches at i = 1,
                // giving selectedPosition 2 once the label takes index 0; break keeps the first
                // match.
                selectedPosition = i+1;
                break;
            }
        }
        // Added only after sorting and searching, so the label always stays first and never counts
        // as a match.
        data.add(0, IceDescriptions.get("flightstats", "allLabel"));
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

    public int getSelectedPosition(){
        return this.selectedPosition;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ItemHolder itemHolder;

        if(convertView == null) {
            itemHolder = new ItemHolder();

            view = inflater.inflate(R.layout.flight_stat_info_picker_item, parent, false);
            itemHolder.item = (TextView) view.findViewById(R.id.flightstatinfopicker_item);
            // Background and text selectors are applied only when a row is inflated; recycled rows
            // keep them, so only the text changes below.
            itemHolder.item.setBackground(mTheme.pickerItemCheckedBgSelector(context));
            itemHolder.item.setTextColor(mTheme.pickerItemCheckedTextSelector(context));
            view.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
            view = convertView;
        }

        // Set on every call because a recycled row may still show the text of another position.
        itemHolder.item.setText(data.get(position));

		return view;
	}
	
	private static class ItemHolder {
		TextView item;
	}
}
