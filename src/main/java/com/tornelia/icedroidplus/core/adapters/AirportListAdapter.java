/*
 * Shows the airports of an AirportList as "code - name" rows in a picker. The constructor copies
 * the airports and records the index of the first one whose airportCode equals the preselected
 * airport's code. getSelectedPosition then returns that index for the caller to select. Rows reuse
 * inflated views through a holder stored in the view tag.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.AirportInfo;
import com.tornelia.icedroidplus.core.domain.AirportList;

import java.util.ArrayList;
import java.util.List;

public class AirportListAdapter extends BaseIceAdapter {
    public static final String TAG = "AirportListAdapter";

    private LayoutInflater inflater;

    private List<AirportInfo> data = new ArrayList<>();

    /**
     * Stays -1 when selectedAirport is null or its code is not in the list, so it is not always a
     * valid index.
     */
    private int selectedPosition = -1;

    public AirportListAdapter(Context context, AirportList info, AirportInfo selectedAirport) {
        super(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // info must be non-null. The list is copied, so later changes to info.airportInfoList do
        // not change the rows.
        data.addAll(info.airportInfoList);

        for(int i = 0; i < data.size(); i++){
            // With a null selectedAirport the loop runs through without a match.
            if(selectedAirport != null) {
                if (data.get(i).airportCode.equals(selectedAirport.airportCode)) {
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
            itemHolder.item.setBackground(mTheme.pickerItemCheckedBgSelector(context));
            itemHolder.item.setTextColor(mTheme.pickerItemCheckedTextSelector(context));
            view.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
            view = convertView;
        }

        // Example: code "XYZ" and name "Sample" display as "XYZ - Sample".
        itemHolder.item.setText(data.get(position).airportCode +" - "+data.get(position).name);

		return view;
	}
	
	private static class ItemHolder {
		TextView item;
	}
}
