/*
 * Builds, in code, a three-column wheel picker inside a dimmed full-size area and keeps the picked
 * time in dateTime. build creates the views and adapters and must run first; setTime then
 * positions the columns. Each settled scroll calls readTime, which rebuilds dateTime from the
 * middle rows and recomputes which hours and minutes are allowed. The 12- or 24-hour choice is
 * read from the global settings on every use, while build lays out the hour column only once.
 */
package com.tornelia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.adapters.EndlessTimePickerAdapter;
import com.tornelia.icedroidplus.core.adapters.TimePickerAdapter;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
import com.tornelia.icedroidplus.core.global.utility.IceNumberManager;
import com.tornelia.icedroidplus.core.utility.IceThemeUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * A time picker for a popup: hour, minute and (12-hour clock) AM/PM columns, a done button and the
 * area around it. Times outside the restriction (from restrictedStartTime, or from now plus the
 * lead time if later, to restrictedEndTime) are shown faded; dateTime holds the picked time.
 */
public class TimePicker extends FrameLayout {
    /**
     * Start position deep inside the endless columns; setTime rounds it down to a whole cycle of
     * 12 or 24 rows before using it.
     */
    private static final int MIDDLE = 1073741823;

    /**
     * Holds the trimmed current time until setTime replaces it; readTime keeps its date and
     * changes only the hour and minute.
     */
    public DateTime dateTime = IceCalendarManager.getTrimmedInstance();
    /**
     * Minutes added to the current time to give the earliest allowed time.
     */
    public int leadTime;
    public DateTime restrictedStartTime;
    public DateTime restrictedEndTime;
    public Button doneButton;
    public LinearLayout outsideArea;

    private final IceThemeUtils mTheme;
    private TimePickerListView hours;
    private TimePickerListView minutes;
    private TimePickerListView meridiems;
    private EndlessTimePickerAdapter hourAdapter;
    private EndlessTimePickerAdapter minuteAdapter;
    private String am;
    private String pm;

    public TimePicker(Context context) {
        this(context, null);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTheme = new IceThemeUtils(context);
    }

    private boolean is24Hour() {
        return GlobalSettings.getInstance().is24Hour();
    }

    /** Builds the picker's views; comes before setTime and setTimeRestrictions. */
    public void build() {
        Context context = getContext();
        am = IceCalendarManager.printAmPmForDisplay("AM");
        pm = IceCalendarManager.printAmPmForDisplay("PM");

        outsideArea = new LinearLayout(context);
        outsideArea.setGravity(Gravity.CENTER);
        outsideArea.setBackgroundResource(R.color.black_35_percent);
        addView(outsideArea, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackground(mTheme.popupWindowBg(context));
        panel.setClickable(true);
        // Each column is three rows tall: the value row, with one neighbour above it and one
        // below.
        int rowHeight = IceThemeUtils.dpToPx(context, 48);
        LinearLayout columns = new LinearLayout(context);
        hours = new TimePickerListView(context);
        minutes = new TimePickerListView(context);
        meridiems = new TimePickerListView(context);
        for (TimePickerListView column : new TimePickerListView[]{hours, minutes, meridiems}) {
            // A settled scroll in any column re-reads all three columns.
            column.setOnTimePickerChangedListener(this::readTime);
            columns.addView(column, new LinearLayout.LayoutParams(0, rowHeight * 3, 1f));
        }
        if (is24Hour()) meridiems.setVisibility(GONE);
        panel.addView(columns);
        doneButton = new Button(context);
        doneButton.setBackground(mTheme.rectRoundCornerActiveColor(context));
        doneButton.setTextColor(mTheme.activeBgFontColor);
        doneButton.setText(android.R.string.ok);
        panel.addView(doneButton);
        outsideArea.addView(panel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        List<String> hourValues = new ArrayList<>();
        if (is24Hour()) {
            for (int i = 0; i < 24; i++) hourValues.add(IceNumberManager.formatNumber(i));
        } else {
            // The 12-hour list starts at 12, so index 0 shows 12; index 0 is what hour-of-day
            // modulo 12 gives for noon and midnight.
            hourValues.add(IceNumberManager.formatNumber(12));
            for (int i = 1; i < 12; i++) hourValues.add(IceNumberManager.formatNumber(i));
        }
        List<String> minuteValues = new ArrayList<>();
        // Minutes come in five-minute steps, twelve values from 00 to 55.
        for (int i = 0; i < 60; i += 5) minuteValues.add(IceNumberManager.formatNumber(i, "00"));
        hourAdapter = new EndlessTimePickerAdapter(context, R.layout.time_picker_item, R.id.timePickerItem_item, hourValues);
        minuteAdapter = new EndlessTimePickerAdapter(context, R.layout.time_picker_item, R.id.timePickerItem_item, minuteValues);
        hours.setAdapter(hourAdapter);
        minutes.setAdapter(minuteAdapter);
        List<String> meridiemValues = new ArrayList<>();
        // The blank entries around AM and PM let either one sit in the middle row: position 1
        // shows blank, AM, PM, and position 2 shows AM, PM, blank.
        meridiemValues.add("");
        meridiemValues.add(am);
        meridiemValues.add(pm);
        meridiemValues.add("");
        meridiems.setAdapter(new TimePickerAdapter(context, R.layout.time_picker_item, R.id.timePickerItem_item, meridiemValues, 1));
    }

    /** Shows this time (minutes rounded down to five). */
    public void setTime(DateTime time) {
        // Example: 10:47:30 becomes 10:45:00.
        dateTime = time.withMinuteOfHour(time.getMinuteOfHour() / 5 * 5).withSecondOfMinute(0).withMillisOfSecond(0);
        int hour = is24Hour() ? dateTime.getHourOfDay() : dateTime.getHourOfDay() % 12;
        // Subtracting the remainder leaves a multiple of the cycle, so adding the hour gives a
        // position whose remainder is the hour. For 15:40 in 12-hour mode the hour is 3, so the
        // position is 3 past a multiple of 12, which is the row labelled 3.
        hours.setInitialTime(MIDDLE - (MIDDLE % (is24Hour() ? 24 : 12)) + hour);
        // For example, 40 minutes gives index 8, the row labelled 40.
        minutes.setInitialTime(MIDDLE - (MIDDLE % 12) + dateTime.getMinuteOfHour() / 5);
        meridiems.setInitialTime(dateTime.getHourOfDay() < 12 ? 1 : 2);
        markValidValues();
    }

    /** Fades the hours and minutes outside the restriction. */
    public void setTimeRestrictions() {
        // Call this after setting leadTime and the restricted times; it re-marks the values
        // without moving the columns.
        markValidValues();
    }

    private DateTime earliest() {
        // Example: at 10:00, with a lead time of 30 and a start of 09:00, the earliest time is
        // 10:30.
        DateTime lead = IceCalendarManager.getTrimmedInstance().plusMinutes(leadTime);
        if (restrictedStartTime == null) return lead;
        return restrictedStartTime.isAfter(lead) ? restrictedStartTime : lead;
    }

    private boolean allowed(DateTime time) {
        // With neither bound set, every time is allowed and the lead time is ignored; with only an
        // end set, the lead time still sets the earliest time.
        if (restrictedStartTime == null && restrictedEndTime == null) return true;
        return !time.isBefore(earliest()) && (restrictedEndTime == null || !time.isAfter(restrictedEndTime));
    }

    private void markValidValues() {
        // Before build there are no adapters, so nothing is marked.
        if (hourAdapter == null) return;
        hourAdapter.validValues.clear();
        for (int h = 0; h < 24; h++) {
            for (int m = 0; m < 60; m += 5) {
                // An hour is valid when at least one of its five-minute slots on dateTime's date
                // is allowed. In 12-hour mode only hours in the same half of the day as dateTime
                // are checked, since the column has just twelve labels.
                if (allowed(dateTime.withTime(h, m, 0, 0)) && (is24Hour() || (h < 12) == (dateTime.getHourOfDay() < 12))) {
                    hourAdapter.validValues.add(IceNumberManager.formatNumber(is24Hour() ? h : (h % 12 == 0 ? 12 : h % 12)));
                    break;
                }
            }
        }
        minuteAdapter.validValues.clear();
        for (int m = 0; m < 60; m += 5) {
            // Minutes are checked only within the hour that dateTime currently holds.
            if (allowed(dateTime.withTime(dateTime.getHourOfDay(), m, 0, 0))) {
                minuteAdapter.validValues.add(IceNumberManager.formatNumber(m, "00"));
            }
        }
        hourAdapter.notifyDataSetChanged();
        minuteAdapter.notifyDataSetChanged();
    }

    /** Reads the columns into dateTime. */
    private void readTime() {
        int hour = Integer.parseInt(IceNumberManager.convertToInternal(hours.getCurrentValue()));
        int minute = Integer.parseInt(IceNumberManager.convertToInternal(minutes.getCurrentValue()));
        if (!is24Hour()) {
            // Example: the label 12 with AM gives 0, 12 with PM gives 12, and 3 with PM gives 15.
            hour = hour % 12 + (pm.equals(meridiems.getCurrentValue()) ? 12 : 0);
        }
        dateTime = dateTime.withTime(hour, minute, 0, 0);
        markValidValues();
    }
}
