/*
 * Turns a row's activated state on at press and off at release or cancel, so activated-state
 * selectors such as those in IceThemeUtils light it up. The RecyclerView form always targets the
 * holder's item view, whatever view the listener is attached to. The AbsListView form keeps no row
 * and acts on the view that received the touch.
 */
package com.tornelia.icedroidplus.core.utility.listeners;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows a list row as active while it is touched; the touch still goes on to the list's own click
 * handling.
 */
public class ListActiveOnTouchListener implements View.OnTouchListener {
    private final View row;

    /** For a row of an AbsListView: the touched view is the row. */
    public ListActiveOnTouchListener(AbsListView list, int position) {
        this.row = null;
    }

    public ListActiveOnTouchListener(RecyclerView.ViewHolder holder) {
        this.row = holder.itemView;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        View target = row != null ? row : v;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                target.setActivated(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A list that takes over a gesture for scrolling sends CANCEL, so clearing on it
                // keeps a scrolled-away row from staying lit.
                target.setActivated(false);
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;
    }
}
