/*
 * Hour, minute and, in 12-hour mode, AM/PM wheel picker built from three TimePickerListView
 * columns. build inflates the layout and wires one shared change listener into each column.
 * calculateTimes then fills the adapters from dateTime and positions each wheel; setTime repeats
 * that for a new time. The choice between 24-hour and 12-hour lists follows GlobalSettings at the
 * moment calculateTimes runs. On any change, the listener set through
 * setOnAlarmPickerChangedListener receives the displayed values converted back to internal
 * strings.
 */
package com.tornelia.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.adapters.EndlessTimePickerAdapter;
import com.tornelia.icedroidplus.core.adapters.TimePickerAdapter;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.IceNumberManager;
import com.tornelia.icedroidplus.core.utility.IceThemeUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;

public class AlarmTimePicker extends RelativeLayout {

	public static final String TAG = AlarmTimePicker.class.getSimpleName();
	private IceThemeUtils mTheme = new IceThemeUtils();
	/**
	 * These are localized AM and PM labels. The change listener compares against AMString to map
	 * the shown label back to the fixed "AM" or "PM".
	 */
	private String AMString;
	private String PMString;
	private TimePickerListView slvHours;
	private TimePickerListView slvMinutes;
	private TimePickerListView slvMeridiems;
	private Context context;

	private OnAlarmPickerChangedListener listener;
	/**
	 * Starts from IceCalendarManager.getTrimmedInstance() and is replaced by setTime.
	 */
	private DateTime dateTime = IceCalendarManager.getTrimmedInstance();
	
	private TimePickerListView.OnTimePickerChangedListener timePickerChangedListener = new TimePickerListView.OnTimePickerChangedListener() {
		
		@Override
		public void onTimeChanged() {


			// Every column is read on any change, so the callback always carries the full time and
			// not only the column that moved.
			if (GlobalSettings.getInstance().is24Hour()) {
				listener.onTimeChanged(
						IceNumberManager.convertToInternal(slvHours.getCurrentValue()),
						IceNumberManager.convertToInternal(slvMinutes.getCurrentValue()), null);
			} else {
				// Any meridiem value other than AMString, including the blank padding entries, is
				// reported as "PM".
				listener.onTimeChanged(IceNumberManager.convertToInternal(slvHours.getCurrentValue()),
						IceNumberManager.convertToInternal(slvMinutes.getCurrentValue()),
						slvMeridiems.getCurrentValue().equals(AMString) ? "AM" : "PM");
			}
		}
	};

	public AlarmTimePicker(Context context) {
		super(context);
		this.context = context;
		build();
	}

	public AlarmTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		build();
	}

	/**
	 * Rebuilds and repositions all three adapters rather than scrolling the existing wheels.
	 */
	public void setTime(DateTime dateTime) {
		this.dateTime = dateTime;
		calculateTimes();
	}

	/**
	 * The AM/PM labels must be set before calculateTimes, which puts them into the meridiem list.
	 */
	private void build() {

		AMString = IceCalendarManager.printAmPmForDisplay("AM");
		PMString = IceCalendarManager.printAmPmForDisplay("PM");

		// Inflated without a parent and added with addView at the end, after the wheels are
		// populated.
		@SuppressLint("InflateParams") View v = View.inflate(context, R.layout.alarm_picker_layout, null);

		slvHours = v.findViewById(R.id.alarmpickerlayout_hourlist);
		slvHours.setOnTimePickerChangedListener(timePickerChangedListener);

		slvMinutes = v.findViewById(R.id.alarmpickerlayout_minutelist);
		slvMinutes.setOnTimePickerChangedListener(timePickerChangedListener);

		slvMeridiems = v.findViewById(R.id.alarmpickerlayout_meridiemlist);
		slvMeridiems.setOnTimePickerChangedListener(timePickerChangedListener);

		v.findViewById(R.id.alarmpickerlayout_hourtop).setBackground(mTheme.reverseBlackTransGradient(context));
		v.findViewById(R.id.alarmpickerlayout_minutetop).setBackground(mTheme.reverseBlackTransGradient(context));
		v.findViewById(R.id.alarmpickerlayout_meridiemtop).setBackground(mTheme.reverseBlackTransGradient(context));
		v.findViewById(R.id.alarmpickerlayout_hourbottom).setBackground(mTheme.blackTransGradient(context));
		v.findViewById(R.id.alarmpickerlayout_minutebottom).setBackground(mTheme.blackTransGradient(context));
		v.findViewById(R.id.alarmpickerlayout_meridiembottom).setBackground(mTheme.blackTransGradient(context));

		calculateTimes();

		addView(v);
	}

	private void calculateTimes() {
		int hour;
		if (GlobalSettings.getInstance().is24Hour()) {
			hour = dateTime.getHourOfDay();
		} else {
			hour = dateTime.get(DateTimeFieldType.hourOfHalfday());
		}
		int minute = dateTime.getMinuteOfHour();
		// halfdayOfDay is 0 for AM and 1 for PM, so dayIndex is 1 or 2. Those are the positions of
		// AMString and PMString between the blank entries of the meridiem list.
		int dayIndex = dateTime.get(DateTimeFieldType.halfdayOfDay()) + 1;

        IceLogger.d("AlarmTimePicker", "hour: " + hour + " minute: " + minute);

		// In 12-hour mode, a time at :55 or later is shown as the next full hour. For 11:57 AM,
		// hour is 11 and dayIndex 1. Rounding makes hour 12, flips dayIndex to 2 and sets minute
		// to 0. Base plus 12 is again a multiple of 12, so the wheel lands on the "12" entry,
		// giving 12:00 PM.
		if (!GlobalSettings.getInstance().is24Hour() && minute >= 55) {
			if (hour == 12) {
                hour = 1;
            } else {
                hour += 1; // Round up to the next hour when within 5 minutes of it
                if (hour == 12) {
                    dayIndex = dayIndex == 1 ? 2 : 1;
                }
            }
			minute = 0;
		}

		List<String> hours = new ArrayList<>();
		if (GlobalSettings.getInstance().is24Hour()) {
			for (int i = 0; i < 24; i++) {
				hours.add(IceNumberManager.formatNumber(i));
			}
		} else {
			// "12" comes first because hourOfHalfday returns 0 for twelve o'clock, so index 0 must
			// show 12.
			hours.add(Integer.toString(12));
			for (int i = 1; i < 12; i++) {
				hours.add(IceNumberManager.formatNumber(i));
			}
		}
		
		List<String> minutes = new ArrayList<>();
		for (int i = 0; i < 60; i++) {
			minutes.add(IceNumberManager.formatNumber(i, "00"));
		}

		List<String> meridiems = new ArrayList<>();
		// In 24-hour mode the meridiem list stays empty.
		if (!GlobalSettings.getInstance().is24Hour()) {
			meridiems.add("");
			meridiems.add(AMString);
			meridiems.add(PMString);
			meridiems.add("");
		}
		
		// Endless lists start near their middle, aligned to a full cycle of values
		EndlessTimePickerAdapter hourAdapter = new EndlessTimePickerAdapter(context, R.layout.alarm_picker_item, R.id.alarmPickerItem_item, hours);
		slvHours.setAdapter(hourAdapter);
		// The base is the largest multiple of the list size not above 1073741823, so base plus
		// hour lands on that hour's entry. With 24 hours, 1073741823 % 24 is 15, so the base is
		// 1073741808 and 14 o'clock starts at 1073741822.
		slvHours.setInitialTime(1073741823 - (1073741823 % hours.size()) + hour);

		
		EndlessTimePickerAdapter minuteAdapter = new EndlessTimePickerAdapter(context, R.layout.alarm_picker_item, R.id.alarmPickerItem_item, minutes);
		slvMinutes.setAdapter(minuteAdapter);
		// For 60 minutes the remainder is 3, so minute 30 starts at 1073741820 + 30.
		slvMinutes.setInitialTime(1073741823 - (1073741823 % minutes.size()) + minute);
		
		TimePickerAdapter meridiemAdapter = new TimePickerAdapter(context, R.layout.alarm_picker_item, R.id.alarmPickerItem_item, meridiems, dayIndex);
		slvMeridiems.setAdapter(meridiemAdapter);
		// The meridiem column is not endless; it starts directly at dayIndex.
		slvMeridiems.setInitialTime(dayIndex);
		
	}

	/**
	 * Measures the children normally, then claims the full size of both specs whatever their mode.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	public void setOnAlarmPickerChangedListener(OnAlarmPickerChangedListener listener) {
		this.listener = listener;
	}

	public interface OnAlarmPickerChangedListener {
		/**
		 * 
		 * @param hour
		 * @param minute
		 * @param meridiem This value will be null if the clock is set to 24 hour mode
		 */
		void onTimeChanged(String hour, String minute, String meridiem);
	}
		
}
