/*
 * Loads the guest's folio once per view. loadFragment binds the views, reports the folio
 * navigation to ActivityAccess and starts an RxJava Single. That Single runs loadFolio on the io
 * scheduler and delivers on the main thread. Success and failure both end in showFolio, failure
 * with an empty list, and onDestroyView disposes the pending load. Tapping a charge hands its
 * OrderInfo to ActivityAccess for the detail view.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.adapters.OrderInfoAdapter;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.domain.OrderInfo;
import com.tornelia.icedroidplus.core.global.domain.Money;
import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.ActivityAccess;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The guest's folio on the profile screen: the charges on the guest's account (ICS
 * WSMyAccount.asmx/GetMyAccountFolio), each with its kind, due date and time and price.
 */
public class FolioFragment extends BaseIceFragment {

    public static final String TAG = "FolioFragment";
    private static final String FOLIO_API = "WSMyAccount.asmx/GetMyAccountFolio";

    private TextView title, noData;
    private ListView charges;
    private ProgressBar progress;
    private Disposable loading;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, R.layout.folio_fragment_layout);
        // Returns the view field set by the base helper, which is the same view the helper
        // produced.
        return view;
    }

    @Override
    protected void loadFragment() {
        title = view.findViewById(R.id.foliofragment_title);
        noData = view.findViewById(R.id.foliofragment_nodata);
        progress = view.findViewById(R.id.foliofragment_progress);
        charges = view.findViewById(R.id.foliofragment_charges);
        // Only phones get the back button; it removes this fragment with a plain commit.
        if (!Utility.isTabletDevice(getActivity())) {
            ImageButton back = view.findViewById(R.id.foliofragment_back);
            back.setVisibility(View.VISIBLE);
            back.setImageDrawable(mTheme.browserBackSelector(context));
            back.setOnClickListener(v -> getParentFragmentManager().beginTransaction().remove(this).commit());
        }
        charges.setSelector(mTheme.profileListItemSelector(context));
        // The cast relies on OrderInfoAdapter items being OrderInfo objects.
        charges.setOnItemClickListener((parent, item, position, id) ->
                ActivityAccess.getInstance().onNavigateFolioDetails((OrderInfo) parent.getItemAtPosition(position)));

        ActivityAccess.getInstance().onNavigateFolio();
        progress.setVisibility(View.VISIBLE);
        // The guest id is read on the main thread before the load starts, so the background call
        // works with that fixed value.
        final String guestId = GuestUserInfo.getInstance().guestUserId;
        loading = Single.fromCallable(() -> loadFolio(guestId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showFolio, error -> {
                    IceLogger.e(TAG, "Folio not loaded", error);
                    showFolio(new ArrayList<>());
                });
    }

    @Override
    protected void setIceDescriptions() {
        title.setText(IceDescriptions.get("profile", "folioLabel"));
        noData.setText(IceDescriptions.get("profile", "folioNoCharges"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing stops a late result from reaching views that no longer exist; loading is null
        // if loadFragment never ran.
        if (loading != null) {
            loading.dispose();
        }
    }

    private void showFolio(List<OrderInfo> orders) {
        progress.setVisibility(View.GONE);
        charges.setAdapter(new OrderInfoAdapter(context, orders));
        // The no-charges text shows only for an empty list.
        noData.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private static List<OrderInfo> loadFolio(String guestId) throws JSONException {
        JSONBuilder builder = new JSONBuilder();
        builder.addField("guestId", guestId);
        // The endpoint is icsUrl with FOLIO_API appended; the body holds only guestId.
        ServiceResponse response = Utility.post(GlobalSettings.getInstance().icsUrl + FOLIO_API, builder.toString());
        // Any unsuccessful response becomes an exception carrying its code and error, which the
        // subscriber's error branch handles.
        if (!response.success()) {
            throw new IllegalStateException("Folio: " + response.mResponseCode + " " + response.mError);
        }
        List<OrderInfo> orders = new ArrayList<>();
        JSONArray array = new JSONArray(response.mResponse);
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            OrderInfo order = new OrderInfo();
            // optString yields an empty string for a missing field, and a missing Price becomes
            // Money built from "0".
            order.orderId = object.optString("OrderID");
            order.type = object.optString("Type");
            order.dueDate = object.optString("DueDate");
            order.dueTime = object.optString("DueTime");
            order.price = new Money(object.optString("Price", "0"));
            orders.add(order);
        }
        return orders;
    }
}
