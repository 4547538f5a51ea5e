/*
 * Shows GenericMenu tiles with a title, an image and premium decorations. The adapter registers
 * itself with GuestUserInfo as a PremiumAdapter, so premium access changes can restyle visible
 * tiles without a full rebind. Each bind of a premium item records its holder in premiumViews
 * under its position, and notifyPremiumChanged walks those holders to flip the activated state and
 * the lock decoration. Overridden notify methods clear the map so stale holders are not restyled
 * after the data changes.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.global.utility.IceImageManager;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.listeners.ListActiveOnTouchListener;

import java.util.List;

public class MenuAdapter extends BaseIceAdapter implements PremiumAdapter {

    /**
     * The caller's list is kept by reference; positions index it directly.
     */
    private List<? extends GenericMenu> menus;

    /**
     * Keyed by list position, holding the holder last bound there for premium items and null for
     * non-premium ones.
     */
    private final SparseArray<MenuViewHolder> premiumViews = new SparseArray<MenuViewHolder>();

    private LayoutInflater inflater;

    public static final String TAG = "MenuAdapter";

    public MenuAdapter(Context context, List<? extends GenericMenu> menus) {
        super(context);

        this.menus = menus;

        inflater = LayoutInflater.from(this.context);

        // Registration happens in the constructor, so the GuestUserInfo instance can call
        // notifyPremiumChanged from the moment the adapter exists.
        GuestUserInfo.getInstance().registerAdapter(this);
    }

    @Override
    public int getCount() {
        return menus.size();
    }

    @Override
    public GenericMenu getItem(int i) {
        return menus.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        MenuViewHolder holder;
        View view = convertView;
        if(view == null) {
            holder = new MenuViewHolder();
            view  = inflater.inflate(R.layout.menu_item_layout, parent, false);
            holder.itemView = view;
            holder.MenuText = (TextView) view.findViewById(R.id.menuItemName);
            holder.MenuText.setBackground(mTheme.colorCardBgGradient(context));
            holder.MenuImage = (ImageView) view.findViewById(R.id.menuItemImage);
            holder.MenuPremiumDecoration = view.findViewById(R.id.menuItemPremiumDecoration);
            // The same selector call is used for the premium and selected borders, passing 5 on
            // tablets and 2 otherwise.
            holder.MenuPremiumDecoration.setBackground(mTheme.premiumMenuBorderSelector(context, Utility.isTabletDevice(context)?5:2));
            view.findViewById(R.id.menuItemSelectedDecoration).setBackground(mTheme.premiumMenuBorderSelector(context, Utility.isTabletDevice(context)?5:2));
            view.findViewById(R.id.menuItemPremiumIndicator).setBackground(mTheme.premiumMenuIndicatorSelector(context));
            ImageView premiumIndicator = view.findViewById(R.id.menuItemPremiumIndicatorImage);
            premiumIndicator.setImageDrawable(mTheme.premiumCrownSelector(context));
            view.setTag(holder);

            // The listener is attached only when a view is inflated, using the position being
            // bound at that moment.
            view.setOnTouchListener(new ListActiveOnTouchListener((AbsListView)parent, position));
        } else {
            holder = (MenuViewHolder) convertView.getTag();
        }

        holder.MenuText.setText(menus.get(position).title);

        view.setContentDescription(menus.get(position).title);
        view.setFocusable(true);

        IceImageManager.getInstance().loadImage(context, menus.get(position).imageMedium, holder.MenuImage);

        // A premium item is shown locked (view activated, decoration visible) when premium is not
        // allowed, and unlocked otherwise; notifyPremiumChanged applies the same rule later.
        if (menus.get(position).isPremium) {
            if(GuestUserInfo.getInstance().isPremiumAllowed()){
                view.setActivated(false);
                holder.MenuPremiumDecoration.setVisibility(View.GONE);
            } else {
                view.setActivated(true);
                holder.MenuPremiumDecoration.setVisibility(View.VISIBLE);
            }

            // Recorded so that a later premium change can restyle this tile in place.
            premiumViews.put(position, holder);
        } else {
            holder.MenuPremiumDecoration.setVisibility(View.GONE);
            // Storing null replaces any premium holder recorded earlier for this position, so a
            // recycled tile is not restyled as premium.
            premiumViews.put(position, null);
        }

        return view;
    }

    @Override
    public void notifyPremiumChanged(final boolean premiumEnabled) {
        for(int i = 0; i < premiumViews.size(); i++) {
            // keys are list positions, so iterate by index over the stored values
            MenuViewHolder holder = premiumViews.valueAt(i);
            if(holder != null){
                // Holders are skipped unless the view and decoration exist and the decoration is
                // enabled.
                if(holder.itemView != null && holder.MenuPremiumDecoration != null && holder.MenuPremiumDecoration.isEnabled()){
                    if (premiumEnabled) {
                        holder.itemView.setActivated(false);
                        holder.MenuPremiumDecoration.setVisibility(View.GONE);
                    } else {
                        holder.itemView.setActivated(true);
                        holder.MenuPremiumDecoration.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Positions may now point at different items; getView refills the map as rows are bound
        // again.
        premiumViews.clear();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        premiumViews.clear();
        super.notifyDataSetInvalidated();
    }

    private static class MenuViewHolder{
        TextView MenuText;
        ImageView MenuImage;
        /**
         * Typed as ViewGroup, so the R.id.menuItemPremiumDecoration element in the layout must be
         * a ViewGroup for the cast to succeed.
         */
        ViewGroup MenuPremiumDecoration;
        View itemView;
    }

}
