/*
 * Displays the items of an order as rows showing quantity and name, special instructions, selected
 * modifiers rendered from HTML, a total price, an optional time and an optional remove button.
 * getView inflates and themes a row once, caching its views in an ItemHolder, and rebinds all
 * per-item content on every call. When clicks are allowed, tapping the row opens
 * StoreItemDetailDialogFragment in edit mode for that item. Once the dialog reports an update, the
 * list refreshes and the shared StoreIceActivity.CART is told. Tapping remove deletes the item
 * from CART and refreshes the list. generateModifierString builds the modifier text by recursing
 * through nested option sets.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.activities.StoreIceActivity;
import com.tornelia.icedroidplus.core.domain.OptionSet;
import com.tornelia.icedroidplus.core.domain.OptionSetModifier;
import com.tornelia.icedroidplus.core.domain.StoreItem;
import com.tornelia.icedroidplus.core.fragments.StoreItemDetailDialogFragment;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
import com.tornelia.icedroidplus.core.global.utility.IceHtmlRenderer;
import com.tornelia.icedroidplus.core.global.utility.IceNumberManager;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import java.math.BigDecimal;
import java.util.List;

public class StoreOrderItemListAdapter extends BaseIceAdapter {

    public static final String TAG = StoreOrderItemListAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    private List<StoreItem> data;
    /**
     * Controls only whether the remove button is shown; its click listener is attached in getView
     * only when allowClick is true.
     */
    private boolean showItemRemoval;
    /**
     * When false, touches on the row content are consumed and no edit or remove listeners are
     * attached in getView.
     */
    private boolean allowClick;

    public StoreOrderItemListAdapter(Context context, List<StoreItem> data, boolean showItemRemoval, boolean allowClick) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.showItemRemoval = showItemRemoval;
        this.allowClick = allowClick;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        View currentView;
        if (convertView == null) {
            holder = new ItemHolder();

            currentView = inflater.inflate(R.layout.store_order_item_layout, parent, false);
            holder.remove = currentView.findViewById(R.id.storeorderitem_remove);
            holder.name = currentView.findViewById(R.id.storeorderitem_name);
            holder.specialInstructions = currentView.findViewById(R.id.storeorderitem_specialinstructions);
            holder.modifiers = currentView.findViewById(R.id.storeorderitem_modifiers);
            holder.price = currentView.findViewById(R.id.storeorderitem_price);
            holder.content = currentView.findViewById(R.id.storeorderitem_content);
            holder.time = currentView.findViewById(R.id.storeorderitem_time);

            // Theming does not depend on the position, so it is applied once per inflated view.
            currentView.findViewById(R.id.storeorderitem_contentbg).setBackground(mTheme.listItemActiveBgSelector(context));

            holder.remove.setImageDrawable(mTheme.iconStoreOrderRemove(context));
            holder.name.setTextColor(mTheme.listItemActiveTextSelector(context));
            holder.specialInstructions.setTextColor(mTheme.listItemActiveTextSelector(context));
            holder.modifiers.setTextColor(mTheme.listItemActiveTextSelector(context));
            holder.price.setTextColor(mTheme.listItemActiveTextSelectorInverted(context));
            holder.time.setTextColor(mTheme.listItemActiveTextSelectorInverted(context));

            currentView.setTag(holder);

        } else {
            holder = (ItemHolder) convertView.getTag();
            currentView = convertView;
        }

        // The count prefix appears only for quantities above one. For example, quantity 3 of an
        // item named Latte shows as "(3) Latte", with the number formatted by IceNumberManager.
        if (data.get(position).quantity > 1) {
            holder.name.setText("(" + IceNumberManager.formatNumber(data.get(position).quantity) + ") " + data.get(position).name);
        } else {
            holder.name.setText(data.get(position).name);
        }

        // Special Instructions
        String fullInstructions = data.get(position).buildFullInstructions();
        // Hidden when null or empty. Visibility is set in both branches so a recycled row does not
        // keep the previous item's instructions.
        if (!Utility.isStringNullOrEmpty(fullInstructions)) {
            holder.specialInstructions.setText(fullInstructions);
            holder.specialInstructions.setVisibility(View.VISIBLE);
        } else {
            holder.specialInstructions.setVisibility(View.GONE);
        }



        // Modifiers
        String modList = generateModifierString(data.get(position).optionSets,0);
        // An empty string means no modifier in any option set is selected, so the line is hidden.
        if (modList.isEmpty()) {
            holder.modifiers.setVisibility(View.GONE);
        } else {
            holder.modifiers.setText(IceHtmlRenderer.fromHtml(modList));
            holder.modifiers.setVisibility(View.VISIBLE);
        }

        // Edit on tap
        if (allowClick) {
            // The tap casts the adapter's context to FragmentActivity to show the dialog through
            // its support fragment manager, so the context passed in must be one.
            holder.content.setOnClickListener(v -> {
                // This local Bundle is named data and shadows the field, so the item is read
                // through StoreOrderItemListAdapter.this.data.
                Bundle data =  new Bundle();
                data.putBoolean("edit", true);
                data.putParcelable("item", StoreOrderItemListAdapter.this.data.get(position));
                StoreItemDetailDialogFragment fragment = new StoreItemDetailDialogFragment();
                fragment.setArguments(data);
                // On update, the list is redrawn and CART is notified with the item at the
                // position captured when the row was bound.
                fragment.setOnStoreItemUpdatedListener(() -> {
                    notifyDataSetChanged();
                    StoreIceActivity.CART.notifyItemsChanged(StoreOrderItemListAdapter.this.data.get(position), false);
                });
                fragment.show(((FragmentActivity)context).getSupportFragmentManager(), "StoreItemDetailDialogFragment");
            });
            holder.remove.setOnClickListener(v -> {
                // Here data is the field, since no local variable shadows it in this lambda; the
                // list is refreshed after the item leaves the cart.
                StoreIceActivity.CART.removeItem(data.get(position));
                notifyDataSetChanged();
            });
        }
        else {
            // Returning true consumes every touch, so the row content does not react when editing
            // is disabled.
            holder.content.setOnTouchListener((v, event) -> true);
        }

        // Total Price of Item
        if (data.get(position).getItemTotalPrice().value.compareTo(new BigDecimal(0)) > 0) {
            // Only a strictly positive total is shown as currency; a zero total shows the
            // complimentary label.
            holder.price.setText(data.get(position).getItemTotalPrice().toCurrencyString());
        } else {
            holder.price.setText(IceDescriptions.get("currency", "complimentaryItemLabel"));
        }

        // Time
        if (data.get(position).itemDateTime != null) {
            holder.time.setText(IceCalendarManager.printTimeWithLocale(context, data.get(position).itemDateTime));
            holder.time.setVisibility(View.VISIBLE);
        } else {
            holder.time.setVisibility(View.GONE);
        }

        // Remove
        if (showItemRemoval) {
            holder.remove.setVisibility(View.VISIBLE);
        } else {
            holder.remove.setVisibility(View.GONE);
        }

        return currentView;
    }

    /**
     * Builds HTML for the selected modifiers of each option set, recursing into each selected
     * modifier's own option sets with level increased by one. A set contributes "<br>", its name,
     * and another "<br>" if it has any modifiers. Then comes "- name<br>" for each selected
     * modifier, followed by that modifier's nested text. Sets with no selected modifier are left
     * out. For example, a set "Milk" with only "Oat" selected and no nested sets yields
     * "<br>Milk<br>- Oat<br>", which level 0 trims to "<br>Milk<br>- Oat".
     */
    private String generateModifierString(List<OptionSet> optionSets, int level) {
        String modString = "";
        for (OptionSet optionSet : optionSets) {
            String sectionString = "<br>" + optionSet.name;
            boolean showSectionName = false;
            if (optionSet.modifiers.size() > 0) {
                sectionString += "<br>";
            }
            for (int i = 0; i < optionSet.modifiers.size(); i++) {
                OptionSetModifier modifier = optionSet.modifiers.get(i);
                if (modifier.selected) {
                    sectionString += "- ";
                    sectionString += modifier.name;

                    sectionString += "<br>";

                    // Parse submodifiers if available...
                    sectionString += generateModifierString(modifier.modifierOptionSets, level+1);
                    // Marks the section for inclusion; if no modifier is selected, its heading
                    // text is discarded.
                    showSectionName = true;
                }
            }
            if (showSectionName) {
                modString += sectionString;
            }
        }
        // Only the outermost call trims the trailing "<br>". Nested results keep it so the
        // parent's next modifier line starts on a new line. "<br>" is four characters, hence the
        // length minus 4.
        if (level == 0 && modString.endsWith("<br>")) {
            modString = modString.substring(0, modString.length() - 4);
        }
        return modString;
    }

    private static class ItemHolder {
        public ImageButton remove;
        public TextView name;
        public TextView specialInstructions;
        public TextView modifiers;
        public TextView price;
        public LinearLayout content;
        public TextView time;

    }
}
