/*
 * Month-grid date picker that lets the user choose one day between firstAvailableDay and
 * lastAvailableDay. build inflates the layout, labels the weekday headers, normalises the bounds
 * and wires the grid and month buttons. Outside the layout editor the constructors do not call
 * build, so the owner must call it before setDate. Every month change goes through updateGrid: its
 * AsyncTask shifts dateTime by whole months and computes a 42-day grid off the main thread, then
 * installs a DatePickerAdapter and updates the title and back button. A tap on an allowed day
 * replaces selectedDate, keeps its time of day and notifies the OnDateChangedListener.
 */
package com.tornelia.android.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.adapters.DatePickerAdapter;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.utility.IceThemeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;
import org.joda.time.DateTimeConstants;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormatter;

public class DatePicker extends RelativeLayout {

    public static final String TAG = DatePicker.class.getSimpleName();

    /**
     * Six weeks of seven days, enough for any month starting on any weekday.
     */
    private static final int GRID_SIZE = 42;

    private final IceThemeUtils mTheme = new IceThemeUtils();

    /**
     * Month currently shown; the grid is computed from its year and month.
     */
    private DateTime dateTime = IceCalendarManager.getTrimmedInstance();
    /**
     * Used for the weekday header labels and, trimmed to start of day, passed to the adapter as
     * today.
     */
    private DateTime dateTimeToday = IceCalendarManager.getTrimmedInstance();

    public DateTime firstAvailableDay = IceCalendarManager.getTrimmedInstance();
    /**
     * Defaults to the guest's check-out date; build stretches it to the last second of that day.
     */
    public DateTime lastAvailableDay = GuestUserInfo.getInstance().checkOutDate;

    /**
     * Keeps its time of day when a new day is tapped.
     */
    public DateTime selectedDate = IceCalendarManager.getTrimmedInstance();

    private GridView dayGrid;

    private View monthBack;
    private TextView monthView;
    public LinearLayout outsideArea;

    private OnDateChangedListener onDateChangedListener;

    public DatePicker(Context context) {
        super(context);
        // Only the layout editor builds automatically.
        if (isInEditMode()) {
            build();
        }
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            build();
        }
    }

    /**
     * Moves the shown month to d and redraws it without shifting it.
     */
    public void setDate(DateTime d) {
        IceLogger.d(TAG, "Setting date: " + d.toString());
        selectedDate = d;
        dateTime = d;
        updateGrid(0);
    }

    public void setFirstAvailableDay(DateTime when){
        // Set this before build, because only build trims firstAvailableDay to the start of its
        // day.
        firstAvailableDay = when;
    }

    public void setLastAvailableDay(DateTime when) {
        lastAvailableDay = when;
    }

    public void build() {
        final IceFragmentDialogContainer v = new IceFragmentDialogContainer(getContext());
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        View.inflate(getContext(), R.layout.date_picker_layout, v);

        dayGrid = v.findViewById(R.id.datepicker_daygrid);

        monthBack = v.findViewById(R.id.datepicker_monthback);
        final View monthForward = v.findViewById(R.id.datepicker_monthforward);
        monthBack.setBackground(mTheme.calenderButtonOnclickBackground(getContext()));
        monthForward.setBackground(mTheme.calenderButtonOnclickBackground(getContext()));

        monthView = v.findViewById(R.id.datepicker_month);

        // Pattern "E" gives the short weekday name. Each header takes its name from a date in the
        // current week.
        final DateTimeFormatter formatter = IceCalendarManager.getDateTimeFormatWithLocale("E");

        final TextView dayOfWeekText1 = v.findViewById(R.id.datepicker_sunday);
        dayOfWeekText1.setText(dateTimeToday.withDayOfWeek(DateTimeConstants.SUNDAY).toString(formatter));

        final TextView dayOfWeekText2 = v.findViewById(R.id.datepicker_monday);
        dayOfWeekText2.setText(dateTimeToday.withDayOfWeek(DateTimeConstants.MONDAY).toString(formatter));

        final TextView dayOfWeekText3 = v.findViewById(R.id.datepicker_tuesday);
        dayOfWeekText3.setText(dateTimeToday.withDayOfWeek(DateTimeConstants.TUESDAY).toString(formatter));

        final TextView dayOfWeekText4 = v.findViewById(R.id.datepicker_wednesday);
        dayOfWeekText4.setText(dateTimeToday.withDayOfWeek(DateTimeConstants.WEDNESDAY).toString(formatter));

        final TextView dayOfWeekText5 = v.findViewById(R.id.datepicker_thursday);
        dayOfWeekText5.setText(dateTimeToday.withDayOfWeek(DateTimeConstants.THURSDAY).toString(formatter));

        final TextView dayOfWeekText6 = v.findViewById(R.id.datepicker_friday);
        dayOfWeekText6.setText(dateTimeToday.withDayOfWeek(DateTimeConstants.FRIDAY).toString(formatter));

        final TextView dayOfWeekText7 = v.findViewById(R.id.datepicker_saturday);
        dayOfWeekText7.setText(dateTimeToday.withDayOfWeek(DateTimeConstants.SATURDAY).toString(formatter));

        dateTimeToday = dateTimeToday.withTimeAtStartOfDay();

        firstAvailableDay = firstAvailableDay.withTimeAtStartOfDay();
        // Makes the end bound include the whole last day.
        lastAvailableDay = lastAvailableDay.withTime(23, 59, 59, 0);

        dayGrid.setOnItemClickListener((parent, view, position, id) -> {

            DateTime obj = (DateTime) parent.getItemAtPosition(position);
            final DateTimeComparator dateComparator = DateTimeComparator.getDateOnlyInstance();
            // Compares dates only, so any time on the last available day passes.
            final int endDayComp = dateComparator.compare(obj, lastAvailableDay);

            // The lower bound compares full instants against the start of firstAvailableDay. Grid
            // dates carry the time of dateTime, so any date on that first day passes.
            if (((DateTime) parent.getItemAtPosition(position)).getMillis() >= firstAvailableDay.getMillis() &&
                    endDayComp <= 0) {
                // Clears the highlight from every visible cell so that only the tapped one stays
                // activated.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    parent.getChildAt(i).setActivated(false);
                }
                // Carries the previous time of day over to the newly tapped date.
                LocalTime time = selectedDate.toLocalTime();
                selectedDate = (DateTime) parent.getItemAtPosition(position);
                selectedDate = selectedDate.withTime(time);
                view.setActivated(true);
                if (onDateChangedListener != null) {
                    onDateChangedListener.onDateChanged();
                }
            }
        });

        monthBack.setOnClickListener(button -> updateGrid(-1));
        monthForward.setOnClickListener(button -> updateGrid(1));

        outsideArea = v.findViewById(R.id.datepicker_shadow);

        v.findViewById(R.id.datepicker_bg).setBackground(mTheme.popupWindowBg(getContext()));
        // A no-op listener makes the card clickable, so taps on it are consumed instead of falling
        // through to the view beneath.
        v.findViewById(R.id.datepicker_bg).setOnClickListener(background -> {
        });

        updateGrid(0);
        addView(v);
    }

    /**
     * Runs a new task per call; the task reads and updates the shared dateTime field.
     */
    private void updateGrid(final int valueToMoveCalendar) {
        new UpdateGridAsyncTask().execute(valueToMoveCalendar);
    }

    /**
     * Builds the grid from the Sunday on or before the first of the month. It holds the tail of
     * the previous month, every day of this month, then days of the next month up to 42 entries.
     * For a 30-day month starting on a Wednesday, that is 3 + 30 + 9.
     */
    private static List<DateTime> calculateDates(final DateTime dateTime) {
        DateTime cal = dateTime;
        final List<DateTime> dates = new ArrayList<>();

        // get date pointing to first day of month
        cal = cal.dayOfMonth().setCopy(1);

        // back up until first day of week is found
        while (cal.getDayOfWeek() != 7) {
            // Steps back one day until it reaches Sunday, which Joda numbers 7. A month that
            // starts on a Sunday skips this entirely.
            cal = cal.plusDays(-1);
        }

        // add days from last month
        while (cal.getDayOfMonth() != 1) {
            dates.add(cal);
            cal = cal.plusDays(1);
        }

        // add days this month
        dates.add(cal);
        // The first of the month is added before the loop because the loop stops on day-of-month
        // 1, which here ends it at the first of the next month.
        cal = cal.plusDays(1);
        while (cal.getDayOfMonth() != 1) {
            dates.add(cal);
            cal = cal.plusDays(1);
        }

        // add days from next month
        int sz = dates.size();
        // Counting starts from the current size, so the padding fills exactly to GRID_SIZE.
        for (int i = sz; i < GRID_SIZE; i++) {
            dates.add(cal);
            cal = cal.plusDays(1);
        }
        return dates;
    }



    class UpdateGridAsyncTask extends AsyncTask<Integer, Void, List<DateTime>> {

        @Override
        protected List<DateTime> doInBackground(Integer... params) {
            // Moves the shown month by the requested offset; an offset of 0 recomputes the same
            // month.
            dateTime = dateTime.plusMonths(params[0]);
            return calculateDates(dateTime);
        }

        @Override
        protected void onPostExecute(List<DateTime> dates) {
            // Runs on the main thread, where the views may be touched.
            final DateTime cal = dateTime;
            IceLogger.d(TAG, "Current date: " + IceCalendarManager.printDateTime(cal));
            final SimpleDateFormat formatter = IceCalendarManager.getSimpleDateFormat("MMMM yyyy");
            monthView.setText(IceCalendarManager.printDateTimeForDisplay(cal, formatter));
            dayGrid.setAdapter(new DatePickerAdapter(getContext(), dates, selectedDate, dateTimeToday, firstAvailableDay, lastAvailableDay));

            // Hides the back button when the shown month number and year are both no greater than
            // those from IceCalendarManager.getInstance() and the shown date is not after
            // lastAvailableDay. Otherwise the button is visible.
            if ((cal.getMonthOfYear() <= IceCalendarManager.getInstance().getMonthOfYear()) &&
                    (cal.getYear() <= IceCalendarManager.getInstance().getYear()) &&
                        !cal.isAfter(lastAvailableDay)) {
                        monthBack.setVisibility(View.INVISIBLE);
            } else {
                monthBack.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setOnDateChangedListener(OnDateChangedListener onDateChangedListener) {
        this.onDateChangedListener = onDateChangedListener;
    }

    public interface OnDateChangedListener {
        void onDateChanged();
    }
}
