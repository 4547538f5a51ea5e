package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import com.tornelia.icedroidplus.core.utility.IceThemeUtils;

/**
 * Base of the app's list adapters: the context and the property's theme.
 */
public abstract class BaseIceAdapter extends BaseAdapter {
    protected final Context context;
    protected final IceThemeUtils mTheme;

    public BaseIceAdapter(Context context) {
        this.context = context;
        this.mTheme = new IceThemeUtils(context);
    }
}
