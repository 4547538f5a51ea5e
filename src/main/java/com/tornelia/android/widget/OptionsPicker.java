/*
 * Wraps a ListView so that a tap reports the tapped item's text to one listener, and a caller can
 * load an adapter with one row checked and scrolled into view.
 */
package com.tornelia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list of options in a popup; picking one hands its text to the listener.
 */
public class OptionsPicker extends ListView {

    public interface OnOptionSelectedListener {
        void onOptionSelected(String option);
    }

    private OnOptionSelectedListener listener;

    public OptionsPicker(Context context) {
        this(context, null);
    }

    public OptionsPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Single-choice mode lets setItemChecked mark exactly one row, so checking a new row
        // clears the old one.
        setChoiceMode(CHOICE_MODE_SINGLE);
        setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                Object item = parent.getItemAtPosition(position);
                // Items are passed as their toString text; a null item reaches the listener as
                // null.
                listener.onOptionSelected(item == null ? null : item.toString());
            }
        });
    }

    /** Shows the options with the one at selectedPosition checked (none when negative). */
    public void setListAdapter(ListAdapter adapter, int selectedPosition) {
        setAdapter(adapter);
        if (selectedPosition >= 0) {
            setItemChecked(selectedPosition, true);
            setSelection(selectedPosition);
        }
    }

    public void setOnOptionSelectedListenerListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }
}
