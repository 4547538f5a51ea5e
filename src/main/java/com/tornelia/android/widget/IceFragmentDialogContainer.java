package com.tornelia.android.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Root of a picker shown in a popup: takes the touches that fall on it so they do not reach the
 * views behind the popup.
 */
public class IceFragmentDialogContainer extends FrameLayout {

    public IceFragmentDialogContainer(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }
}
