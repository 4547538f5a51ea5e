/*
 * Loads the custom_font typeface the same way ButtonPlus does. It also records every text watcher
 * added, so removeAllTextChangedListeners can remove them without the caller keeping references.
 */
package com.tornelia.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.utility.FontCacheKt;

import java.util.ArrayList;
import java.util.List;

/**
 * An edit text in the font its layout names (custom_font), which can drop all its text watchers at
 * once (for rows that are rebound).
 */
public class EditTextPlus extends AppCompatEditText {
    /**
     * The field has no initialiser because one would run after the super constructor and discard
     * the watchers that constructor already added.
     */
    private List<TextWatcher> watchers;

    public EditTextPlus(Context context) {
        super(context);
    }

    public EditTextPlus(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EditTextPlus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.custom_attributes);
        String font = ta.getString(R.styleable.custom_attributes_custom_font);
        ta.recycle();
        if (font != null && !isInEditMode()) {
            setTypeface(FontCacheKt.getFontFromAssets(font, context));
        }
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        super.addTextChangedListener(watcher);
        // Called from the super constructor before the field is initialised.
        if (watchers == null) watchers = new ArrayList<>();
        // A watcher added twice is recorded twice, once for each registration with the view.
        watchers.add(watcher);
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        super.removeTextChangedListener(watcher);
        // List.remove drops a single occurrence.
        if (watchers != null) watchers.remove(watcher);
    }

    public void removeAllTextChangedListeners() {
        // Nothing was ever added.
        if (watchers == null) return;
        // Iterates a copy because removeTextChangedListener shrinks watchers. This also removes
        // the watchers the superclass added during construction.
        for (TextWatcher watcher : new ArrayList<>(watchers)) {
            removeTextChangedListener(watcher);
        }
    }
}
