/*
 * Turns a ListView into a three-row wheel. When a scroll comes to rest, it snaps to a whole row
 * and treats the row below the top one as the value. It calls its one listener only when the
 * position of that value has changed.
 */
package com.tornelia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A scrolling column of a time picker (hours, minutes, AM/PM) showing three rows: the middle row
 * is the value. After a scroll it settles on a whole row and reports the change.
 */
public class TimePickerListView extends ListView {

    public interface OnTimePickerChangedListener {
        void onTimeChanged();
    }

    private OnTimePickerChangedListener listener;
    /**
     * Adapter position of the middle row; settle keeps the top visible row one above it.
     */
    private int currentPosition;

    public TimePickerListView(Context context) {
        this(context, null);
    }

    public TimePickerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setDivider(null);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) settle();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setOnTimePickerChangedListener(OnTimePickerChangedListener listener) {
        this.listener = listener;
    }

    /** Shows the item at this position in the middle row. */
    public void setInitialTime(int position) {
        currentPosition = position;
        // Scrolls so that the position sits one below the top row; the top is clamped at zero, so
        // it never goes negative.
        setSelection(Math.max(0, position - 1));
    }

    /** The value in the middle row. */
    public String getCurrentValue() {
        Object item = getAdapter() == null ? null : getAdapter().getItem(currentPosition);
        // Without an adapter or an item this returns an empty string.
        return item == null ? "" : item.toString();
    }

    private void settle() {
        View first = getChildAt(0);
        if (first == null) return;
        int top = getFirstVisiblePosition();
        // If more than half of the top row has scrolled off, the next row becomes the top. With
        // 48-pixel rows and a top of -30, 30 exceeds 24, so the list moves down one row.
        if (-first.getTop() > first.getHeight() / 2) top++;
        setSelection(top);
        if (currentPosition != top + 1) {
            // Reporting only on a real change keeps a snap back to the same row from re-reading
            // the picker.
            currentPosition = top + 1;
            if (listener != null) listener.onTimeChanged();
        }
    }
}
