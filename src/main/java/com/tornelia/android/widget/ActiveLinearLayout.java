/*
 * A LinearLayout that is always clickable and passes its pressed state to every child.
 */
package com.tornelia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A clickable row whose children show its pressed state (e.g. a quantity button made of an icon and
 * a label).
 */
public class ActiveLinearLayout extends LinearLayout {

    public ActiveLinearLayout(Context context) {
        super(context);
        setClickable(true);
    }

    public ActiveLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        for (int i = 0; i < getChildCount(); i++) {
            // Every child is pressed and released with the row, clickable or not, so all of them
            // draw their pressed state together.
            getChildAt(i).setPressed(pressed);
        }
    }
}
