/*
 * Builds a list of grid rows, one AllMenusGridRow per menu level, and shows them through a plain
 * adapter that hands back each row's own view. Without a selected menu, the first row holds every
 * session menu and each menu with children adds its own row. With a selected menu, only that
 * menu's row is built. Every row gets the same change-fragment listener.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.AllMenu;
import com.tornelia.icedroidplus.core.domain.AllMenusGridRow;
import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.utility.Session;
import com.tornelia.icedroidplus.core.utility.listeners.MainMenuItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * All menus as grids: first every home menu, then one grid per menu that has sub-menus. Given a
 * menu (argument "selectedMenu"), it shows that menu's sub-menus alone.
 */
public class AllMenusFragment extends BaseIceFragment {
    private final List<AllMenusGridRow> rows = new ArrayList<>();

    /**
     * Passes the menu as a parcelable under the listener's SELECTED_MENU key, which loadFragment
     * reads back.
     */
    public static AllMenusFragment forMenu(GenericMenu menu) {
        AllMenusFragment fragment = new AllMenusFragment();
        Bundle args = new Bundle();
        args.putParcelable(MainMenuItemClickListener.SELECTED_MENU, menu);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, R.layout.all_menus_fragment_layout);
    }

    @Override
    protected void loadFragment() {
        LayoutInflater inflater = LayoutInflater.from(context);
        GenericMenu selected = getArguments() == null ? null
                : getArguments().getParcelable(MainMenuItemClickListener.SELECTED_MENU);
        // Cleared first so a second loadFragment on the same instance does not append the rows
        // again.
        rows.clear();
        if (selected != null) {
            rows.add(new AllMenusGridRow(context, inflater, asAllMenu(selected), changeFragmentListener));
        } else {
            List<GenericMenu> menus = Session.getInstance().mMenus;
            // The top row is added even when the session has no menus, with whatever children
            // AllMenu starts with.
            AllMenu top = new AllMenu();
            if (menus != null) {
                top.children = new ArrayList<>(menus);
            }
            rows.add(new AllMenusGridRow(context, inflater, top, changeFragmentListener));
            if (menus != null) {
                for (GenericMenu menu : menus) {
                    // Only menus with at least one child get a grid: with A holding two children
                    // and B none, the rows are the top row and A.
                    if (menu.children != null && !menu.children.isEmpty()) {
                        rows.add(new AllMenusGridRow(context, inflater, asAllMenu(menu), changeFragmentListener));
                    }
                }
            }
        }
        ListView list = view.findViewById(R.id.allMenusList);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return rows.size();
            }

            @Override
            public Object getItem(int position) {
                return rows.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getViewTypeCount() {
                // One view type suffices since every row is an AllMenusGridRow.
                return 1;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return rows.get(position).getView(position, convertView, parent);
            }
        });
    }

    /**
     * Copies the title and system function, and shares the children list rather than copying it.
     */
    private static AllMenu asAllMenu(GenericMenu menu) {
        AllMenu row = new AllMenu();
        row.title = menu.title;
        row.systemFunction = menu.systemFunction;
        row.children = menu.children;
        return row;
    }

    @Override
    protected void setIceDescriptions() {
    }
}
