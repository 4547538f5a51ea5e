/*
 * The base of one row in a list that mixes row kinds. It keeps the context, inflater and item
 * given at construction, and each subclass builds its own view in getView.
 */
package com.tornelia.icedroidplus.core.global.domain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One row of a list built from rows of different kinds; each row makes its own view.
 */
public abstract class Row<T> {
    protected final Context mContext;
    protected final LayoutInflater mInflater;
    protected final T mItem;

    public Row(Context context, LayoutInflater inflater, T item) {
        mContext = context;
        mInflater = inflater;
        mItem = item;
    }

    public abstract View getView(int position, View convertView, ViewGroup parent);
}
