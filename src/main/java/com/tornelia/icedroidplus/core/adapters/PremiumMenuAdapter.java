/*
 * Lists menu entries as cards with a title and a medium image. It uses the caller's list by
 * reference, not a copy. Rows are inflated once, and their views are cached in a holder kept as
 * the view tag. Every row reports itself as disabled, so the list delivers no item clicks or
 * selection for any of them.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.global.utility.IceImageManager;

import java.util.List;

public class PremiumMenuAdapter extends BaseIceAdapter {
    private List<GenericMenu> menus;
    private LayoutInflater inflator;
    public static final String TAG = "MenuAdapter";

    public PremiumMenuAdapter(Context context, List<GenericMenu> Menus) {
        super(context);
        // The list is kept by reference; its size and items are read from it on each call.
        menus = Menus;
        inflator = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return menus.size();
    }

    @Override
    public GenericMenu getItem(int position) {
        return menus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position makes the list treat no row as clickable or
        // selectable.
        return false;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        View row = convertView;
        MenuViewHolder holder = null;

        if (row == null) {
            holder = new MenuViewHolder();
            row = inflator.inflate(R.layout.premium_menu_item_layout, parent, false);
            holder.MenuText = row.findViewById(R.id.menuItemName);
            // The gradient background is set once per inflated row and carries over when the row
            // is reused.
            holder.MenuText.setBackground(mTheme.colorCardBgGradient(context));
            holder.MenuImage = row.findViewById(R.id.menuItemImage);

            row.setTag(holder);
        } else {
            holder = (MenuViewHolder) row.getTag();
        }

        holder.MenuText.setText(menus.get(position).title);

        // The image load is issued on every bind, including for recycled rows, with the current
        // item's medium image.
        IceImageManager.getInstance().loadImage(context, menus.get(position).imageMedium, holder.MenuImage);

        return row;
    }

    private static class MenuViewHolder {
        public TextView MenuText;
        public ImageView MenuImage;
    }
}
