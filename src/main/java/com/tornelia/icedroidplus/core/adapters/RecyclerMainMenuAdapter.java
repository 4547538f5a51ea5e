/*
 * Drives the main menu in a RecyclerView. Each card is sized to a share of the screen width and
 * shows a title and an image. A card gets a premium decoration when its item is premium and the
 * guest lacks premium access. The adapter registers with the GuestUserInfo singleton while
 * attached to a RecyclerView and unregisters on detach. While registered, notifyPremiumChanged
 * rebinds every item, so the premium check in onBindViewHolder reads the current state. Card
 * clicks go through a listener from createClickListener, which subclasses can override.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.fragments.BaseIceFragment;
import com.tornelia.icedroidplus.core.global.utility.IceImageManager;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.listeners.ListActiveOnTouchListener;
import com.tornelia.icedroidplus.core.utility.listeners.MainMenuClickListener;

import java.util.List;

public class RecyclerMainMenuAdapter extends BaseIceRecyclerAdapter implements PremiumAdapter {
    /**
     * Kept by reference, not copied; changes to it need a notify call before they show.
     */
    private List<? extends GenericMenu> menus;
    private LayoutInflater inflater;
    /**
     * Handed to every click listener built in createClickListener.
     */
    BaseIceFragment.ChangeFragmentListener changeFragmentListener;
    public static final String TAG = "RecyclerMainMenuAdapter";

    public RecyclerMainMenuAdapter(Context context, List<? extends GenericMenu> menus, BaseIceFragment.ChangeFragmentListener ChangeFragmentListener) {
        super(context);
        this.menus = menus;
        this.changeFragmentListener = ChangeFragmentListener;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Pairs with the removal in onDetachedFromRecyclerView, so the registration lasts only
        // while a RecyclerView uses this adapter.
        GuestUserInfo.getInstance().registerAdapter(this);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        GuestUserInfo.getInstance().removeAdapter(this);
    }

    /**
     * The isPremiumAllowed argument is not used; onBindViewHolder reads the current state from
     * GuestUserInfo instead.
     */
    @Override
    public void notifyPremiumChanged(final boolean isPremiumAllowed) {
        // Every item is refreshed, since premium state is not tracked per item
        notifyItemRangeChanged(0, getItemCount());
    }

    @Override
    public int getItemCount() {
        return menus.size();
    }

    @Override
    public MenuViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        ViewGroup itemLayout = (ViewGroup) inflater.inflate(R.layout.recycler_menu_item_layout, parent, false);

        // Width is the screen width in pixels divided by the menu_items_per_page integer, using
        // integer division. For example, 1080 px at 4 per page gives 270 px cards. The height
        // fills the parent.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                context.getResources().getDisplayMetrics().widthPixels / context.getResources().getInteger(R.integer.menu_items_per_page), ViewGroup.LayoutParams.MATCH_PARENT);
        itemLayout.setLayoutParams(lp);

        TextView MenuText = itemLayout.findViewById(R.id.menuItemName);
        MenuText.setBackground(mTheme.colorCardBgGradient(context));
        ImageView MenuImage = itemLayout.findViewById(R.id.menuItemImage);

        ViewGroup MenuPremiumDecoration = itemLayout.findViewById(R.id.menuItemPremiumDecoration);
        // The border width argument is 5 on tablets and 2 otherwise. The selected-state decoration
        // below gets the same border selector.
        MenuPremiumDecoration.setBackground(mTheme.premiumMenuBorderSelector(context, Utility.isTabletDevice(context) ? 5 : 2));
        itemLayout.findViewById(R.id.menuItemSelectedDecoration).setBackground(mTheme.premiumMenuBorderSelector(context, Utility.isTabletDevice(context) ? 5 : 2));
        itemLayout.findViewById(R.id.menuItemPremiumIndicator).setBackground(mTheme.premiumMenuIndicatorSelector(context));
        ((ImageView) itemLayout.findViewById(R.id.menuItemPremiumIndicatorImage)).setImageDrawable(mTheme.premiumCrownSelector(context));


        // Views are looked up once here and kept in the holder, so binding does no lookups.
        return new MenuViewHolder(MenuText, MenuImage, MenuPremiumDecoration, itemLayout);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        MenuViewHolder holder = (MenuViewHolder) h;
        holder.MenuText.setText(menus.get(position).title);
        holder.MenuParent.setContentDescription(menus.get(position).title);
        // The card is made focusable and given its title as content description, so focus
        // navigation can reach it and accessibility services can read it out.
        holder.MenuParent.setFocusable(true);
        IceImageManager.getInstance().loadImage(context, menus.get(position).imageMedium, holder.MenuImage);

        // The decoration shows only for a premium item without premium access. A premium item with
        // access, or any non-premium item, is not activated and has its decoration GONE.
        if (menus.get(position).isPremium && !GuestUserInfo.getInstance().isPremiumAllowed()) {
            holder.MenuParent.setActivated(true);
            holder.MenuPremiumDecoration.setVisibility(View.VISIBLE);
        } else {
            holder.MenuParent.setActivated(false);
            holder.MenuPremiumDecoration.setVisibility(View.GONE);
        }

        //This is just for the background color, so not using the notify premium changed
        holder.MenuPremiumDecoration.setEnabled(menus.get(position).isPremium);

        // Both listeners are replaced on every bind, so a recycled holder never keeps the click
        // target of the item it showed before.
        holder.MenuParent.setOnTouchListener(new ListActiveOnTouchListener(h));
        holder.MenuParent.setOnClickListener(createClickListener(menus.get(position)));
    }

    /**
     * The default wraps the context, the fragment listener and the menu item in a
     * MainMenuClickListener; overriding this changes what every card click does.
     */
    protected View.OnClickListener createClickListener(GenericMenu m){
        return new MainMenuClickListener(context, changeFragmentListener, m);
    }

    /**
     * Holds the views found in onCreateViewHolder. MenuParent is the card root and is passed to
     * the base ViewHolder as its itemView.
     */
    static class MenuViewHolder extends RecyclerView.ViewHolder {
        TextView MenuText;
        ImageView MenuImage;
        ViewGroup MenuPremiumDecoration;
        ViewGroup MenuParent;

        MenuViewHolder(TextView MenuText, ImageView MenuImage, ViewGroup MenuPremiumDecoration, ViewGroup MenuParent) {
            super(MenuParent);
            this.MenuText = MenuText;
            this.MenuImage = MenuImage;
            this.MenuPremiumDecoration = MenuPremiumDecoration;
            this.MenuParent = MenuParent;
        }
    }
}
