/*
 * Renders the day cells of a month calendar grid from a list of dates and shows each day's number
 * through IceNumberManager. On every bind the cell's styling is reset and then rebuilt. Days that
 * belong to a neighbouring month are dimmed, and the day equal to selectedDate is activated. Days
 * before firstAvailableDay are hidden on a gray background. Today is highlighted only when it is
 * not the activated cell.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceNumberManager;
import com.tornelia.icedroidplus.core.global.utility.Utility;

import java.util.List;

import org.joda.time.DateTime;

public class DatePickerAdapter extends BaseIceAdapter {
    public static final String TAG = "DatePickerAdapter";
	
	private final LayoutInflater inflater;
	
	private final List<DateTime> dates;
	
	private final DateTime selectedDate;
	
	private final DateTime dateTimeToday;
	
	private final DateTime firstAvailableDay;
	
	private final DateTime lastAvailableDay;
	
	public DatePickerAdapter(Context context, List<DateTime> dates, DateTime selectedDate, DateTime dateTimeToday, DateTime firstAvailableDay, DateTime lastAvailableDay) {
		super(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dates = dates;
		this.selectedDate = selectedDate;
		this.dateTimeToday = dateTimeToday;
		this.firstAvailableDay = firstAvailableDay;
		this.lastAvailableDay = lastAvailableDay;
	}
	
	@Override
	public int getCount() {
		return dates.size();
	}
	
	@Override
	public Object getItem(int position) {
		return dates.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
        DateItemViewHolder dateItemViewHolder;

        if(convertView == null) {
        	dateItemViewHolder = new DateItemViewHolder();

            view = inflater.inflate(R.layout.calendar_date_item, parent, false);
            view.setBackground(mTheme.dateItemBgSelector(context));

            dateItemViewHolder.dateValue = (TextView) view.findViewById(R.id.calendarDateItem_Value);
            dateItemViewHolder.dateValue.setTextColor(mTheme.dateItemTextSelector(context));
            if(Utility.isTabletDevice(context)){
            	// Text size is chosen once at inflate time, smaller on tablets; recycled cells
            	// keep it.
            	dateItemViewHolder.dateValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_small));
            }
            else{
            	dateItemViewHolder.dateValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_medium));
            }
            view.setTag(dateItemViewHolder);
            
        } else {
        	dateItemViewHolder = (DateItemViewHolder) convertView.getTag();
        	view = convertView;
        }
        
        DateTime datetime = dates.get(position);
        // selectedDate must be non-null, since its year, month and day are read below.
        DateTime date = this.selectedDate;

        dateItemViewHolder.dateValue.setText(IceNumberManager.formatNumber(datetime.getDayOfMonth()));
        
        boolean isTheYear = datetime.getYear() == date.getYear();
        boolean isTheMonth = datetime.getMonthOfYear() == date.getMonthOfYear();
        boolean isTheDay = datetime.getDayOfMonth() == date.getDayOfMonth();

        // Reset because a recycled cell may still be activated, gray or hidden from the date it
        // showed before.
        view.setActivated(false);
        view.setBackground(mTheme.dateItemBgSelector(context));
        dateItemViewHolder.dateValue.setTextColor(mTheme.dateItemTextSelector(context));

        // Make sure that days of other months are set to be dark gray
        if(position > 27 && datetime.getDayOfMonth() < 23){
        	dateItemViewHolder.dateValue.setTextColor(context.getResources().getColor(R.color.black_35_percent));
        }
        else if(position < 22 && datetime.getDayOfMonth() > 22){
        	dateItemViewHolder.dateValue.setTextColor(context.getResources().getColor(R.color.black_35_percent));
        }
        
        else if (isTheYear && isTheMonth && isTheDay) {
            view.setActivated(true);
        }

        // Days before the first available day are disabled (text hidden, background grayed)
        if(datetime.toLocalDate().isBefore(firstAvailableDay.toLocalDate())){
        	dateItemViewHolder.dateValue.setTextColor(context.getResources().getColor(R.color.trans));
        	view.setBackgroundColor(context.getResources().getColor(R.color.black_35_percent));
        }
        else {
        	GlobalSettings.getInstance();
        	// Highlight today unless it is also selected
        	if(!view.isActivated() && datetime.isEqual(dateTimeToday)){
        		view.setBackground(mTheme.dateItemPressedBgSelector(context));
        	}
        }
        
        return view;
	}
	
	private static class DateItemViewHolder {
		TextView dateValue;
	}
}
