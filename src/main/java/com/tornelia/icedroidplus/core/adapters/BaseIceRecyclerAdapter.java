package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.tornelia.icedroidplus.core.utility.IceThemeUtils;

/**
 * Base of the app's RecyclerView adapters: the context and the property's theme.
 */
public abstract class BaseIceRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final Context context;
    protected final IceThemeUtils mTheme;

    public BaseIceRecyclerAdapter(Context context) {
        this.context = context;
        this.mTheme = new IceThemeUtils(context);
    }
}
