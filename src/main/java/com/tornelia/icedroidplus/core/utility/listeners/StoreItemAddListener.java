package com.tornelia.icedroidplus.core.utility.listeners;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.tornelia.icedroidplus.core.domain.StoreItem;
import com.tornelia.icedroidplus.core.fragments.StoreItemDetailDialogFragment;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;

/**
 * Click listener that opens the detail dialog for a store item
 */
public class StoreItemAddListener implements View.OnClickListener {
    public static final String TAG = "StoreItemAddListener";

    private final Fragment parentFragment;
    private final StoreItem item;
    private final boolean isUpSell;
    private final StoreItemDetailDialogFragment.OnUpSellItemAddedListener onUpSellItemAddedListener;

    /**
     * @param fragment The fragment that's making this listener
     * @param item The StoreItem whose info should be populated in the dialog
     * @param fromUpsell Whether the new dialog should be an upsell dialog
     * @param mOnUpSellItemAddedListener The custom up-sell item added listener that should be passed to the new fragment
     */
    public StoreItemAddListener(Fragment fragment, StoreItem item, boolean fromUpsell, StoreItemDetailDialogFragment.OnUpSellItemAddedListener mOnUpSellItemAddedListener) {
        parentFragment = fragment;
        this.item = item;
        isUpSell = fromUpsell;
        onUpSellItemAddedListener = mOnUpSellItemAddedListener;
    }

    @Override
    public void onClick(View v) {
        // Runs on every click, so each click builds and shows a new dialog; nothing here stops a
        // second dialog from stacking on the first.
        IceLogger.d(TAG, "clicked: " + item.name);
        Bundle arguments = new Bundle();
        // The keys "item", "title" and "upsell" must match what the dialog reads from its
        // arguments; renaming one here alone silently drops that value.
        arguments.putParcelable("item", item);
        arguments.putString("title", item.topMenuName);
        arguments.putBoolean("upsell", isUpSell);

        StoreItemDetailDialogFragment dialogFragment = new StoreItemDetailDialogFragment();
        dialogFragment.setArguments(arguments);
        // The listener goes to the dialog as-is and may be null.
        dialogFragment.setOnUpSellItemAddedListener(onUpSellItemAddedListener);
        // The child fragment manager ties the dialog to the parent fragment, so the parent must be
        // attached when this runs.
        dialogFragment.show(parentFragment.getChildFragmentManager(), "StoreItemDetailDialogFragment");
    }
}
