/*
 * DigitalClock that, when inflated from XML, applies a font from assets named by the custom_font
 * attribute.
 */
package com.tornelia.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.DigitalClock;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.utility.FontCacheKt;

public class DigitalClockPlus extends DigitalClock {

    public static final String TAG = DigitalClockPlus.class.getSimpleName();

    /**
     * Setup attributeSet so it can access custom attributes such as fonts.
     *
     * @param context    Context of the inflating View
     * @param attributes Custom attributes
     */
    public DigitalClockPlus(Context context, AttributeSet attributes) {
        super(context, attributes);
        setCustomFont(context, attributes);
    }

    /**
     * Without attributes, no custom font is applied.
     */
    public DigitalClockPlus(Context context) {
        super(context);
    }

    private void setCustomFont(Context ctx, AttributeSet attrs) {
        TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.custom_attributes);
        String customFont = ta.getString(R.styleable.custom_attributes_custom_font);
        setCustomFont(ctx, customFont);
        // Recycled only after the font name has been read out of it.
        ta.recycle();
    }

    /**
     * Looks the font up through FontCacheKt and passes it to setTypeface even when null. Returns
     * whether a font was found.
     */
    public boolean setCustomFont(Context ctx, String asset) {

        Typeface tf = FontCacheKt.getFontFromAssets(asset, ctx);

        setTypeface(tf);

        return tf != null;
    }

}
