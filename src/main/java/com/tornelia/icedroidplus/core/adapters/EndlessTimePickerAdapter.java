/*
 * Makes a picker list look endless. getCount reports Integer.MAX_VALUE, and getItem maps any
 * position onto a copy of the values by modulo, so the values repeat in a cycle. validValues
 * starts with every value and is public; rows whose value is missing from it are drawn at quarter
 * opacity. The caller supplies the layout and text view ids.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EndlessTimePickerAdapter extends BaseIceAdapter {
    public static final String TAG = "EndlessTimePickerAdapter";
	
	private final LayoutInflater inflater;
	
	private final List<String> data;
    /**
     * Starts with all values, so every row is fully opaque until callers change the set.
     */
    public final Set<String> validValues = new HashSet<>();
	
	private final int layoutResourceId;
	
	private final int textViewResourceId;

	public EndlessTimePickerAdapter(Context context, int layoutResourceId, int textViewResourceId, List<String> objects) {
		super(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutResourceId = layoutResourceId;
		this.textViewResourceId = textViewResourceId;
        // Copied, so later changes to objects do not change the rows.
        this.data = new ArrayList<>(objects);
        this.validValues.addAll(objects);
	}
	
	@Override
	public int getCount() {
		// The list sees this many rows, while the shown values repeat every data.size() positions.
		return Integer.MAX_VALUE;
	}
	
	@Override
	public Object getItem(int position) {
        // wrap around so the list appears endless
        int moduloPosition = position % data.size();
        return data.get(moduloPosition);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        TimeItemHolder timeItemHolder;

        if(convertView == null) {
        	timeItemHolder = new TimeItemHolder();

            view = inflater.inflate(layoutResourceId, parent, false);
            timeItemHolder.timeItem = (TextView) view.findViewById(textViewResourceId);
            
            // The themed text colour is applied only for this layout; other layouts keep their own
            // colour.
            if(layoutResourceId == R.layout.time_picker_item) {
                timeItemHolder.timeItem.setTextColor(mTheme.timePickerItemTextSelector(context));
            }
            view.setTag(timeItemHolder);
        } else {
        	timeItemHolder = (TimeItemHolder) convertView.getTag();
			view = convertView;
        }

        timeItemHolder.timeItem.setText((String)getItem(position));
        
        // Alpha is set in both branches because a recycled row may carry the opacity of its
        // previous value.
        if(!validValues.contains(getItem(position))){
			view.setAlpha(0.25f);
		}
		else{
			view.setAlpha(1.0f);
		}
		
		return view;
	}
	
	private static class TimeItemHolder {
		TextView timeItem;
	}
}
