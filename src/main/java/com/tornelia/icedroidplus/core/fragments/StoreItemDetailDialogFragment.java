/*
 * Edits a working copy of the item and commits it from the add button. Plus and minus change the
 * quantity, and option rows open a selection dialog per set; each change redraws the rows and the
 * price. onAddClick checks the required option sets, then the spa time when a time list exists. It
 * then either writes the choices back into the cart line (edit) or adds the copy to the cart. An
 * added up-sell is reported to its listener, and an added item with up-sells switches the dialog
 * to an up-sell list instead of closing. Selection and closing are reported to ActivityAccess.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.activities.StoreIceActivity;
import com.tornelia.icedroidplus.core.adapters.StoreItemAvailabilityAdapter;
import com.tornelia.icedroidplus.core.adapters.StoreItemsAdapter;
import com.tornelia.icedroidplus.core.domain.OptionSet;
import com.tornelia.icedroidplus.core.domain.OptionSetModifier;
import com.tornelia.icedroidplus.core.domain.StoreItem;
import com.tornelia.icedroidplus.core.enums.StoreType;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
import com.tornelia.icedroidplus.core.global.utility.IceNumberManager;
import com.tornelia.icedroidplus.core.utility.ActivityAccess;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

/**
 * An item's detail (arguments "item", "title", "upsell", "edit"): quantity, option sets, the
 * guest's instructions, a spa item's time, and adding it to the cart (or, for a cart line, updating
 * it). After an item with up-sells is added, the up-sells are offered.
 */
public class StoreItemDetailDialogFragment extends BaseIceDialogFragment {
    public static final String TAG = "StoreItemDetailDialogFragment";

    /** Told when an up-sell offered with another item was added to the cart. */
    public interface OnUpSellItemAddedListener {
        void onUpSellItemAdded(StoreItem item);
    }

    /** Told when a cart line was changed here. */
    public interface OnStoreItemUpdatedListener {
        void onStoreItemUpdated();
    }

    private StoreItem item;
    /**
     * The copy that collects the guest's choices; item itself changes only when editing, in
     * onAddClick.
     */
    private StoreItem working;
    private boolean isUpSell;
    private boolean isEdit;
    private OnUpSellItemAddedListener onUpSellItemAddedListener;
    private OnStoreItemUpdatedListener onStoreItemUpdatedListener;

    private TextView price;
    private TextView quantity;
    private TextView error;
    private LinearLayout options;
    private EditText instructions;
    private Button add;
    private Button done;
    private TextView upSellTitle;
    /**
     * Null unless this is a spa item being added; a non-null value is what makes a time required.
     */
    private StoreItemAvailabilityAdapter times;

    public void setOnUpSellItemAddedListener(OnUpSellItemAddedListener listener) {
        onUpSellItemAddedListener = listener;
    }

    public void setOnStoreItemUpdatedListener(OnStoreItemUpdatedListener listener) {
        onStoreItemUpdatedListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        item = args.getParcelable("item");
        isUpSell = args.getBoolean("upsell");
        isEdit = args.getBoolean("edit");
        // A copy takes the guest's choices, so the menu's item (or the cart line, until updated) stays as it was.
        working = item.copyForCart();
        // Reported only on first creation, so a recreated dialog does not report the same
        // selection twice.
        if (savedInstanceState == null) ActivityAccess.getInstance().onItemSelected(item);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, R.layout.store_item_detail_dialog_layout);
    }

    @Override
    protected void loadFragment() {
        TextView title = view.findViewById(R.id.storeitemdetail_title);
        // Falls back to the item's top menu name when no "title" argument is given.
        title.setText(requireArguments().getString("title", item.topMenuName));
        ((TextView) view.findViewById(R.id.storeitemdetail_name)).setText(item.name);
        ((TextView) view.findViewById(R.id.storeitemdetail_description)).setText(item.description);
        price = view.findViewById(R.id.storeitemdetail_price);
        quantity = view.findViewById(R.id.storeitemdetail_quantity);
        error = view.findViewById(R.id.storeitemdetail_error);
        options = view.findViewById(R.id.storeitemdetail_options);
        instructions = view.findViewById(R.id.storeitemdetail_instructions);
        instructions.setText(working.specialInstructions);
        instructions.setBackground(mTheme.fieldBgSelector(context));

        view.findViewById(R.id.storeitemdetail_plus).setOnClickListener(v -> {
            working.quantity++;
            showPrice();
        });
        view.findViewById(R.id.storeitemdetail_minus).setOnClickListener(v -> {
            // The quantity never drops below 1; a press at 1 only redraws.
            if (working.quantity > 1) working.quantity--;
            showPrice();
        });
        add = view.findViewById(R.id.storeitemdetail_add);
        add.setOnClickListener(v -> onAddClick());
        view.findViewById(R.id.storeitemdetail_close).setOnClickListener(v -> dismissAllowingStateLoss());
        done = view.findViewById(R.id.storeitemdetail_done);
        done.setOnClickListener(v -> dismissAllowingStateLoss());
        upSellTitle = view.findViewById(R.id.storeitemdetail_upselltitle);
        // No time list when editing, so an updated cart line keeps its existing time.
        if (StoreIceActivity.STORE_TYPE == StoreType.SPA && !isEdit) {
            times = new StoreItemAvailabilityAdapter(context, availableTimes());
            ListView timesList = view.findViewById(R.id.storeitemdetail_times);
            timesList.setAdapter(times);
            timesList.setVisibility(View.VISIBLE);
        }
        showOptions();
        showPrice();
    }

    @Override
    protected void setIceDescriptions() {
        add.setText(IceDescriptions.get("stores", isEdit ? "updateItemLabel" : "addToOrderLabel"));
        done.setText(IceDescriptions.get("stores", "doneLabel"));
        upSellTitle.setText(IceDescriptions.get("stores", "upSellTitleLabel"));
        instructions.setHint(IceDescriptions.get("stores", "specialInstructionsHintLabel"));
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reported on every dismissal, whatever ended it.
        ActivityAccess.getInstance().onItemClosed(item);
    }

    /** The half hours within the item's hours, today and tomorrow, that the store's lead time still allows. */
    private List<DateTime> availableTimes() {
        List<DateTime> result = new ArrayList<>();
        DateTime today = IceCalendarManager.getTrimmedInstance();
        // Both times use the "h:mm a" pattern, e.g. "9:00 AM".
        LocalTime start = IceCalendarManager.getDateTimeFormatICS("h:mm a").parseLocalTime(item.startTime);
        LocalTime end = IceCalendarManager.getDateTimeFormatICS("h:mm a").parseLocalTime(item.endTime);
        // Times before this instant, today shifted by the cart's lead time in minutes, are
        // dropped.
        DateTime earliest = today.plusMinutes(StoreIceActivity.CART.leadTime);
        // Covers two days, today and the next; the loop stops once day is after today plus one
        // day.
        for (DateTime day = today; !day.isAfter(today.plusDays(1)); day = day.plusDays(1)) {
            // Steps 30 minutes from start to end inclusive; e.g. start "9:00 AM" and end "10:00
            // AM" give 9:00, 9:30 and 10:00 on each day, less any before earliest.
            for (DateTime time = day.withTime(start); !time.isAfter(day.withTime(end)); time = time.plusMinutes(30)) {
                if (!time.isBefore(earliest)) result.add(time);
            }
        }
        return result;
    }

    private void showPrice() {
        quantity.setText(IceNumberManager.formatNumber(working.quantity));
        price.setText(working.getItemTotalPrice().toCurrencyString());
    }

    /** One row per option set, nested sets of chosen modifiers below their parent. */
    private void showOptions() {
        // Rows are rebuilt from scratch on each change, since a selection can add or remove nested
        // sets.
        options.removeAllViews();
        addOptionRows(working.optionSets, 0);
    }

    private void addOptionRows(List<OptionSet> sets, int level) {
        for (OptionSet set : sets) {
            View row = inflater.inflate(R.layout.store_option_set_row_layout, options, false);
            // Left padding is multiplied from the freshly inflated row, so level 0 keeps the
            // layout's padding, level 1 doubles it and level 2 triples it.
            row.setPadding(row.getPaddingLeft() * (level + 1), row.getPaddingTop(), row.getPaddingRight(), row.getPaddingBottom());
            ((TextView) row.findViewById(R.id.storeoptionset_name)).setText(set.name);
            ((TextView) row.findViewById(R.id.storeoptionset_selection)).setText(selectedNames(set));
            row.setOnClickListener(v -> openOptionSet(set, level));
            options.addView(row);
            for (OptionSetModifier modifier : set.modifiers) {
                // Only a selected modifier's nested sets get rows, one level deeper, right after
                // their parent set.
                if (modifier.selected) addOptionRows(modifier.modifierOptionSets, level + 1);
            }
        }
    }

    private static String selectedNames(OptionSet set) {
        StringBuilder names = new StringBuilder();
        for (OptionSetModifier modifier : set.modifiers) {
            if (modifier.selected) {
                // E.g. selected "Rare" and "No salt" give "Rare, No salt"; no selection gives an
                // empty string.
                if (names.length() > 0) names.append(", ");
                names.append(modifier.name);
            }
        }
        return names.toString();
    }

    private void openOptionSet(OptionSet set, int level) {
        StoreOptionSelectionDialogFragment dialog = new StoreOptionSelectionDialogFragment();
        dialog.setOptionSet(set, level);
        dialog.setOnModifierCheckedChangedListener((parent, modifier, isChecked, childLevel) -> {
            // A modifier let go drops the choices made below it.
            if (!isChecked) {
                for (OptionSet nested : modifier.modifierOptionSets) nested.unselectAllChildren();
            }
            // Rows and price are redrawn after every change, checked or unchecked.
            showOptions();
            showPrice();
        });
        dialog.show(getChildFragmentManager(), StoreOptionSelectionDialogFragment.TAG);
    }

    /** The first option set (nested ones included) short of its minimum, or null. */
    private static OptionSet firstIncomplete(List<OptionSet> sets) {
        for (OptionSet set : sets) {
            int weight = 0;
            for (OptionSetModifier modifier : set.modifiers) {
                if (modifier.selected) {
                    // The total sums weights, not a count; e.g. minimum 2 with one selected
                    // modifier of weight 1 gives 1 < 2, and the set is returned.
                    weight += modifier.weight;
                    // Depth first: an incomplete nested set under a selected modifier is reported
                    // before its parent's own total is checked. Nested sets of unselected
                    // modifiers are never checked.
                    OptionSet nested = firstIncomplete(modifier.modifierOptionSets);
                    if (nested != null) return nested;
                }
            }
            if (weight < set.minimumModifiers) return set;
        }
        return null;
    }

    private void onAddClick() {
        OptionSet incomplete = firstIncomplete(working.optionSets);
        if (incomplete != null) {
            // The message names the set, e.g. "Sauce: " followed by the required label.
            error.setText(incomplete.name + ": " + IceDescriptions.get("stores", "requiredLabel"));
            error.setVisibility(View.VISIBLE);
            return;
        }
        // Option sets are checked before the time, so only one error shows at a time.
        if (times != null && times.getSelectedValue() == null) {
            error.setText(IceDescriptions.get("stores", "timeHeaderLabel") + ": " + IceDescriptions.get("stores", "requiredLabel"));
            error.setVisibility(View.VISIBLE);
            return;
        }
        if (times != null) working.itemDateTime = times.getSelectedValue();
        error.setVisibility(View.GONE);
        // Instructions are read only on a successful add, not while typing.
        working.specialInstructions = instructions.getText().toString();
        if (isEdit) {
            // Editing writes back in place into the cart line passed as "item", so the cart sees
            // the change without re-adding. The option-set loop relies on working having the same
            // sets as item, index for index.
            item.quantity = working.quantity;
            item.specialInstructions = working.specialInstructions;
            for (int i = 0; i < item.optionSets.size(); i++) {
                item.optionSets.get(i).copy(working.optionSets.get(i));
            }
            if (onStoreItemUpdatedListener != null) onStoreItemUpdatedListener.onStoreItemUpdated();
            dismissAllowingStateLoss();
            return;
        }
        // The copy, not item, goes into the cart, so the menu's item stays untouched for the next
        // order.
        StoreIceActivity.CART.addItem(working);
        // An added up-sell is reported and closes without offering further up-sells.
        if (isUpSell) {
            if (onUpSellItemAddedListener != null) onUpSellItemAddedListener.onUpSellItemAdded(working);
            dismissAllowingStateLoss();
        } else if (!item.upSellItems.isEmpty()) {
            showUpSells();
        } else {
            dismissAllowingStateLoss();
        }
    }

    /** Offers the item's up-sells in place of its detail; each added one leaves the list. */
    private void showUpSells() {
        view.findViewById(R.id.storeitemdetail_main).setVisibility(View.GONE);
        view.findViewById(R.id.storeitemdetail_upsellwrapper).setVisibility(View.VISIBLE);
        // A copy, so removing added entries never touches item.upSellItems.
        List<StoreItem> offered = new ArrayList<>(item.upSellItems);
        ListView list = view.findViewById(R.id.storeitemdetail_upsells);
        // A one-slot array lets the callback reach the adapter that is still being created, since
        // a lambda can capture only effectively final locals.
        StoreItemsAdapter[] adapter = new StoreItemsAdapter[1];
        adapter[0] = new StoreItemsAdapter(this, offered, true, added -> {
            // Iterates over a copy so removing from offered inside the loop cannot throw
            // ConcurrentModificationException; every entry with the added id is removed.
            for (StoreItem upSell : new ArrayList<>(offered)) {
                if (upSell.id.equals(added.id)) offered.remove(upSell);
            }
            adapter[0].notifyDataSetChanged();
            // The dialog closes once every offered up-sell has been added; the done button closes
            // it earlier.
            if (offered.isEmpty()) dismissAllowingStateLoss();
        });
        list.setAdapter(adapter[0]);
    }
}
