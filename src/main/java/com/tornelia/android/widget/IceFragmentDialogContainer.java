/*
 * A FrameLayout that consumes every touch reaching it, so nothing behind it receives the event.
 */
package com.tornelia.android.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Root of a picker shown in a popup, or of a dialog's layout: takes the touches that fall on it so
 * they do not reach the views behind it.
 */
public class IceFragmentDialogContainer extends FrameLayout {

    public IceFragmentDialogContainer(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Returning true, even when super ignored the event, claims the whole gesture.
        return true;
    }

    /** The layout this container holds. */
    public View getWrappedView() {
        // Null when the container holds no child.
        return getChildAt(0);
    }
}
