/*
 * A dialog listing the delivery options from StoreIceActivity's static delivery info. Picking one
 * writes the option's id and a location onto the shared cart, opens the order dialog and closes
 * this one.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.activities.StoreIceActivity;
import com.tornelia.icedroidplus.core.adapters.StoreRemoteDeliveryOptionAdapter;
import com.tornelia.icedroidplus.core.domain.StoreRemoteDeliveryOption;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

/**
 * Where the order goes (the room, poolside, pickup …): the choice is kept on the cart, then the
 * order opens.
 */
public class StoreRemoteDeliveryLocationDialogFragment extends BaseIceDialogFragment {
    private TextView title;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, R.layout.store_remote_delivery_dialog_layout);
    }

    @Override
    protected void loadFragment() {
        title = view.findViewById(R.id.storeremotedelivery_title);
        ListView list = view.findViewById(R.id.storeremotedelivery_list);
        // Reads the options straight from the static delivery info, which must already be loaded
        // when this dialog opens.
        StoreRemoteDeliveryOptionAdapter adapter = new StoreRemoteDeliveryOptionAdapter(context,
                StoreIceActivity.STORE_DELIVERY_INFO.deliverySelection.options);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, v, position, id) -> {
            StoreRemoteDeliveryOption option = adapter.getItem(position);
            // Written before the order dialog is created, so that dialog finds the choice already
            // on the cart.
            StoreIceActivity.CART.deliveryOption = option.id;
            // Delivery to the room needs no location; the others are named on the order.
            StoreIceActivity.CART.deliverLocation = "inroom".equalsIgnoreCase(option.id) ? null : option.label;
            // Shown through the parent's fragment manager before this dialog is dismissed, so the
            // order dialog does not depend on this one staying open.
            new StoreOrderDialogFragment().show(getParentFragmentManager(), StoreOrderDialogFragment.TAG);
            dismissAllowingStateLoss();
        });
    }

    @Override
    protected void setIceDescriptions() {
        title.setText(IceDescriptions.get("stores", "deliveryLocationTitleLabel"));
    }
}
