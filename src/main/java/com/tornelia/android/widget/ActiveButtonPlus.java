/*
 * Gives a ButtonPlus the text colours of the IceThemeUtils pressed selector, unless the layout
 * sets android:textColor itself.
 */
package com.tornelia.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.tornelia.icedroidplus.core.utility.IceThemeUtils;

/**
 * A ButtonPlus in the property's active colours (text in the active colour, white when pressed or
 * checked), unless its layout names its text colour (white on a button drawn in the active colour).
 */
public class ActiveButtonPlus extends ButtonPlus {

    public ActiveButtonPlus(Context context) {
        super(context);
        // Without attributes, the themed colour always applies.
        applyTheme(context, null);
    }

    public ActiveButtonPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTheme(context, attrs);
    }

    public ActiveButtonPlus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTheme(context, attrs);
    }

    private void applyTheme(Context context, AttributeSet attrs) {
        // Only a textColor written in the layout tag counts; a colour that comes from a style or
        // theme is still overridden. Because this runs after the super constructor, it replaces
        // the colour that constructor applied.
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textColor") == null) {
            setTextColor(new IceThemeUtils(context).buttonTextPressedSelector(context));
        }
    }
}
