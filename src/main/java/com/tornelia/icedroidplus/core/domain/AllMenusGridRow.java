/*
 * Shows one AllMenu as a grid of its child menus inside a list row. getView inflates the row
 * layout once per recycled view and keeps the grid in a holder. At each bind it sets the column
 * count from the orientation, swaps in an adapter for the item's children and picks the click
 * listener by row position. FullGridView lets the grid grow to show all its rows inside the list.
 */
package com.tornelia.icedroidplus.core.domain;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.adapters.MenuAdapter;
import com.tornelia.icedroidplus.core.fragments.BaseIceFragment;
import com.tornelia.icedroidplus.core.global.domain.Row;
import com.tornelia.icedroidplus.core.utility.listeners.MainMenuItemClickListener;
import com.tornelia.icedroidplus.core.utility.listeners.MenuItemClickListener;

import java.util.Collections;

public class AllMenusGridRow extends Row<AllMenu> {

  /**
   * Handed to whichever click listener is set on the grid at each bind.
   */
  private BaseIceFragment.ChangeFragmentListener changeFragmentListener;

  public AllMenusGridRow(Context context, LayoutInflater inflater, AllMenu item, BaseIceFragment.ChangeFragmentListener changeFragmentListener) {
    super(context, inflater, item);
    this.changeFragmentListener = changeFragmentListener;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Holder holder;
    if (convertView == null) {
      holder = new Holder();
      convertView = mInflater.inflate(R.layout.all_menus_grid_layout, parent, false);

      holder.grid = (GridView) convertView.findViewById(R.id.allmenus_grid);

      // Initalize the adapter before it needs to be updated
      holder.grid.setAdapter(new MenuAdapter(mContext, Collections.<GenericMenu>emptyList()));

      convertView.setTag(holder);
    } else {
      holder = (Holder) convertView.getTag();
    }

    int numColumns;
    // Three columns in portrait, four in any other orientation.
    if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      numColumns = 3;
    } else {
      numColumns = 4;
    }

    // Set the adapter in case the orientation has changed 
    // the numbers of column
    holder.grid.setNumColumns(numColumns);
    // A new adapter over this row's children replaces the previous one at each bind, so a recycled
    // view shows this item's menus and not those of the row it held before.
    holder.grid.setAdapter(new MenuAdapter(mContext, mItem.children));

    // The first row gets the main-menu listener; every other row gets a listener tied to this
    // item's systemFunction.
    if (position == 0) {
      holder.grid.setOnItemClickListener(new MainMenuItemClickListener(mContext, changeFragmentListener));
    } else {
      holder.grid.setOnItemClickListener(new MenuItemClickListener(mContext, mItem.systemFunction, changeFragmentListener));
    }
    return convertView;
  }

  private class Holder {
    GridView grid;
  }

  /**
   * A grid as tall as all its rows (layout/all_menus_grid_layout): the list measures its rows
   * without a height limit, under which a plain grid is one row tall.
   */
  public static class FullGridView extends GridView {
    public FullGridView(Context context, AttributeSet attrs) {
      super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // The height limit is the largest size a MeasureSpec can carry: the spec keeps its mode in
      // the top two bits, so the size must fit in the remaining 30 bits, and Integer.MAX_VALUE >>
      // 2 does.
      super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
  }
}
