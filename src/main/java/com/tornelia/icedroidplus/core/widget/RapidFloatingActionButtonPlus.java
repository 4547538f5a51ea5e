/*
 * Extends the library's floating action button so that its normal colour, pressed colour and icon
 * can be read back. Each setter stores its argument, then passes it on to the base class. The
 * getters return only what went through these setters, which is 0 or null before the first call.
 * endAnimation stops both kinds of view animation on the button.
 */
package com.tornelia.icedroidplus.core.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionButton;

/**
 * The floating button, readable as well as settable (colours and icon), and able to stop the
 * animation it is running.
 */
public class RapidFloatingActionButtonPlus extends RapidFloatingActionButton {
    /**
     * Copies kept only for the getters; the base class still receives and applies every value.
     */
    private int normalColor;
    private int pressedColor;
    private Drawable buttonDrawable;

    public RapidFloatingActionButtonPlus(Context context) {
        super(context);
    }

    public RapidFloatingActionButtonPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RapidFloatingActionButtonPlus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getNormalColor() {
        return normalColor;
    }

    @Override
    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        super.setNormalColor(normalColor);
    }

    public int getPressedColor() {
        return pressedColor;
    }

    @Override
    public void setPressedColor(int pressedColor) {
        this.pressedColor = pressedColor;
        super.setPressedColor(pressedColor);
    }

    public Drawable getButtonDrawable() {
        return buttonDrawable;
    }

    @Override
    public void setButtonDrawable(Drawable buttonDrawable) {
        this.buttonDrawable = buttonDrawable;
        super.setButtonDrawable(buttonDrawable);
    }

    /** Stops the button's running animation. */
    public void endAnimation() {
        // clearAnimation stops a legacy Animation, and animate().cancel() stops a running
        // ViewPropertyAnimator, which clearAnimation leaves alone.
        clearAnimation();
        animate().cancel();
    }
}
