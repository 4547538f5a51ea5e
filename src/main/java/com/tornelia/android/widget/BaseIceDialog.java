/*
 * AppCompatDialog that calls GlobalSettings.getInstance() when constructed, when attached to a
 * window and whenever it gains focus. Each call discards its result, so only what getInstance does
 * on its own matters.
 */
package com.tornelia.android.widget;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatDialog;

import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;

public class BaseIceDialog extends AppCompatDialog {

    public BaseIceDialog(@NonNull Context context) {
        super(context);
        GlobalSettings.getInstance();
    }
    public BaseIceDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        GlobalSettings.getInstance();
    }
    public BaseIceDialog(Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        GlobalSettings.getInstance();
    }
    
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        GlobalSettings.getInstance();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only gaining focus triggers the call; losing focus does nothing beyond the superclass.
        if (hasFocus) {
            GlobalSettings.getInstance();
        }
    }
    
}
