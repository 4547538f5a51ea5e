/*
 * Binds a list of StoreItem entries into list rows, each showing a name, a price, an optional
 * description and an optional image, and makes each row start the item-adding flow when tapped.
 * getView inflates a row and caches its child views in an ItemHolder only when no recycled view is
 * given. On every call it then rebinds text, visibility and the click listener from the item at
 * that position. The fragment supplies both the context and the inflater. It is also passed on,
 * with the up-sell flag and the optional listener, to each row's StoreItemAddListener.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.StoreItem;
import com.tornelia.icedroidplus.core.fragments.StoreItemDetailDialogFragment;
import com.tornelia.icedroidplus.core.global.utility.IceImageManager;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.listeners.StoreItemAddListener;

import java.math.BigDecimal;
import java.util.List;

public class StoreItemsAdapter extends BaseIceAdapter {

    public static final String TAG = StoreItemsAdapter.class.getSimpleName();
    /**
     * Taken from the fragment once at construction, so every row inflation reuses this one
     * inflater.
     */
    private final LayoutInflater inflater;
    private final List<StoreItem> data;
    private final Fragment fragment;
    /**
     * Not read here; it is handed unchanged to each row's StoreItemAddListener.
     */
    private final boolean isUpSell;
    private final StoreItemDetailDialogFragment.OnUpSellItemAddedListener onUpSellItemAddedListener;

    public StoreItemsAdapter(Fragment fragment, List<StoreItem> data, boolean isUpSell){
        // Delegates with a null up-sell listener, which every row's StoreItemAddListener then
        // receives.
        this(fragment, data, isUpSell, null);
    }

    public StoreItemsAdapter(Fragment fragment, List<StoreItem> data, boolean isUpSell, StoreItemDetailDialogFragment.OnUpSellItemAddedListener mOnUpSellItemAddedListener) {
        // requireContext throws IllegalStateException when the fragment is not attached, so the
        // adapter must be built while it is.
        super(fragment.requireContext());
        this.fragment = fragment;
        inflater = fragment.getLayoutInflater();
        this.data = data;
        this.isUpSell = isUpSell;
        onUpSellItemAddedListener = mOnUpSellItemAddedListener;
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
        // The id is simply the row index, so it follows the position rather than the item if the
        // list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        View currentView;
        if (convertView == null) {
            holder = new ItemHolder();

            currentView = inflater.inflate(R.layout.store_item_layout, parent, false);
            holder.image = currentView.findViewById(R.id.diningitem_image);
            holder.name = currentView.findViewById(R.id.diningitem_name);
            holder.description = currentView.findViewById(R.id.diningitem_description);
            holder.price = currentView.findViewById(R.id.diningitem_price);

            // Theme colors do not depend on the row, so they are set once per inflated view
            // instead of on every rebind.
            holder.name.setTextColor(mTheme.listItemActiveTextSelector(context));
            holder.description.setTextColor(mTheme.listItemActiveTextSelector(context));
            holder.price.setTextColor(mTheme.listItemActiveTextSelectorInverted(context));

            currentView.findViewById(R.id.diningitem_main).setBackground(mTheme.listItemActiveBgSelector(context));

            currentView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
            currentView = convertView;
        }

        holder.name.setText(data.get(position).name.trim());
        // Only a strictly positive price is shown as currency; a price of 0.00 or less shows the
        // complimentary label instead of a formatted zero.
        if (data.get(position).price.value.compareTo(new BigDecimal(0)) > 0) {
            holder.price.setText(data.get(position).price.toCurrencyString());
        } else {
            holder.price.setText(IceDescriptions.get("currency", "complimentaryItemLabel"));

        }
        if (data.get(position).description != null && !data.get(position).description.isEmpty()) {
            holder.description.setText(data.get(position).description.trim());
            holder.description.setVisibility(View.VISIBLE);
        } else {
            holder.description.setVisibility(View.GONE);
        }
        // Visibility is set in both branches because a recycled view may still carry the image
        // state of the item it showed before.
        if (!Utility.isStringNullOrEmpty(data.get(position).imageMedium)) {
            IceImageManager.getInstance().loadImage(context, data.get(position).imageMedium, holder.image);
            holder.image.setVisibility(View.VISIBLE);
        } else {
            holder.image.setVisibility(View.GONE);
        }

        // A new listener is attached on every bind so a recycled row always acts on the item now
        // at this position, not the one it was first built for.
        currentView.setOnClickListener(new StoreItemAddListener(fragment, data.get(position), isUpSell, onUpSellItemAddedListener));

        return currentView;
    }

    private static class ItemHolder {
        ImageView image;
        TextView name;
        TextView description;
        TextView price;
    }

}
