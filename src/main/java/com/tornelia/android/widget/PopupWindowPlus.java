/*
 * Sets up every PopupWindow it creates with a transparent background and outside-touch dismissal,
 * so callers only pass the content, size and focusability.
 */
package com.tornelia.android.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A popup window that closes when touched outside and on back (it has a background, which
 * PopupWindow needs for that).
 */
public class PopupWindowPlus extends PopupWindow {

    public PopupWindowPlus(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }
}
