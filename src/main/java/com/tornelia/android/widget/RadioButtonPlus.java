/*
 * Reads an optional font name from the layout attributes and, when one is given, loads that font
 * from the app's assets as the button's typeface.
 */
package com.tornelia.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.utility.FontCacheKt;

/**
 * A radio button in the font its layout names (custom_font).
 */
public class RadioButtonPlus extends androidx.appcompat.widget.AppCompatRadioButton {

    public RadioButtonPlus(Context context) {
        // Built in code there are no attributes, so the default typeface stays.
        super(context);
    }

    public RadioButtonPlus(Context context, AttributeSet attrs) {
        // Passing the platform radio button style keeps the standard look for buttons inflated
        // from a layout.
        this(context, attrs, android.R.attr.radioButtonStyle);
    }

    public RadioButtonPlus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.custom_attributes);
        String font = ta.getString(R.styleable.custom_attributes_custom_font);
        ta.recycle();
        if (font != null && !isInEditMode()) {
            setTypeface(FontCacheKt.getFontFromAssets(font, context));
        }
    }
}
