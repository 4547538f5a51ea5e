package com.tornelia.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.tornelia.icedroidplus.core.utility.IceThemeUtils;

/**
 * A ButtonPlus in the property's active colours (text in the active colour, white when pressed or
 * checked).
 */
public class ActiveButtonPlus extends ButtonPlus {

    public ActiveButtonPlus(Context context) {
        super(context);
        applyTheme(context);
    }

    public ActiveButtonPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTheme(context);
    }

    public ActiveButtonPlus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTheme(context);
    }

    private void applyTheme(Context context) {
        setTextColor(new IceThemeUtils(context).buttonTextPressedSelector(context));
    }
}
