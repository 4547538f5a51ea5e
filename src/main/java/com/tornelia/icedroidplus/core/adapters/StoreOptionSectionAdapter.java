/*
 * Shows the modifiers of one OptionSet as checkbox rows. Each toggle is written back into the
 * modifier's selected flag and reported to an optional listener, with the nesting level raised by
 * one. The constructor totals the weights of the already-selected modifiers against the set's
 * maximum once. getView uses that snapshot to disable unchecked rows that would not fit. Because
 * the capacity fields are set only in the constructor, toggling a box does not change which other
 * rows are enabled within the same adapter instance.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.OptionSet;
import com.tornelia.icedroidplus.core.domain.OptionSetModifier;
import com.tornelia.icedroidplus.core.fragments.StoreOptionSelectionDialogFragment;

import java.math.BigDecimal;
import java.util.List;

public class StoreOptionSectionAdapter extends BaseIceAdapter {

    private LayoutInflater inflater;
    private List<OptionSetModifier> data;
    private OptionSet parentOptionSet;
    /**
     * Nesting depth of this option set; listener callbacks report level + 1.
     */
    private int level;
    /**
     * The maximum minus the weight selected at construction. For example, a maximum of 3 with one
     * selected modifier of weight 1 leaves 2, so an unchecked modifier of weight 3 is disabled.
     */
    private int remainingAvailableWeight;
    private boolean atModifierCapacity;
    private StoreOptionSelectionDialogFragment.OnModifierCheckedChangedListener modifierCheckedListener;

    public StoreOptionSectionAdapter(Context context, OptionSet optionSet, StoreOptionSelectionDialogFragment.OnModifierCheckedChangedListener modifierCheckedListener, int level) {
        super(context);

        inflater = LayoutInflater.from(context);
        parentOptionSet = optionSet;
        data = optionSet.modifiers;
        this.level = level;
        this.modifierCheckedListener = modifierCheckedListener;


        // Figure out if we've hit the weighted capacity for this modifier
        int curSelectedWeight = 0;
        // The loop runs only when a positive maximum is set; otherwise curSelectedWeight stays 0
        // and remainingAvailableWeight ends up equal to maximumModifiers.
        if (optionSet.maximumModifiers > 0) {
            for (OptionSetModifier mod : optionSet.modifiers) {
                if (mod.selected) {
                    curSelectedWeight += mod.weight;
                }
                // Tested after each addition. With a maximum of 3 and selected weights 1 then 2,
                // the running total reaches 3 and the loop stops with the capacity flag set.
                if (curSelectedWeight == optionSet.maximumModifiers) {
                    atModifierCapacity = true;
                    break;
                }
            }
        }
        remainingAvailableWeight = optionSet.maximumModifiers - curSelectedWeight;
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
            currentView = inflater.inflate(R.layout.store_selection_item_layout, parent, false);
            holder.check = currentView.findViewById(R.id.storeselectionitem_check);
            holder.check.setBackground(mTheme.checkboxBgCheckedSelector(context));
            holder.name = currentView.findViewById(R.id.storeselectionitem_name);

            currentView.setTag(holder);
        }
        else {
            holder = (ItemHolder)convertView.getTag();
            currentView = convertView;
        }

        // BigDecimal.compareTo returns 1 only for a strictly greater value, so the price suffix
        // appears only for positive prices.
        if (data.get(position).price.value.compareTo(new BigDecimal(0)) == 1)
            holder.name.setText(data.get(position).name + " - " + data.get(position).price.toCurrencyString());
        else
            holder.name.setText(data.get(position).name);

        // Detach the recycled view's listener so it doesn't fire for its previous position
        holder.check.setOnCheckedChangeListener(null);
        // Restored while no listener is attached, so binding neither rewrites the model nor sends
        // a spurious change notification.
        holder.check.setChecked(data.get(position).selected);
        holder.check.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Captures the bind-time position. Because the listener is replaced on every bind, it
            // always refers to the modifier the row currently shows.
            data.get(position).selected = isChecked;

            // Notify of changed option
            if (modifierCheckedListener != null)
                modifierCheckedListener.onModifierCheckedChanged(parentOptionSet, data.get(position), isChecked, level+ 1);
        });

        // If we are at weighted capacity, disable the checkbox UNLESS it's already checked
        // If the modifier's weight is greater than the remaining weight, disable checkbox
        if ((atModifierCapacity || data.get(position).weight > remainingAvailableWeight) && !holder.check.isChecked()) {
            // The condition reads isChecked after the state was restored above, so a checked row
            // stays enabled and can still be unchecked even at capacity.
            holder.check.setEnabled(false);
            currentView.setAlpha(0.5f);
        } else {
            holder.check.setEnabled(true);
            currentView.setAlpha(1f);
        }

        return currentView;
    }

    private static class ItemHolder {
        CheckBox check;
        TextView name;
    }

}
