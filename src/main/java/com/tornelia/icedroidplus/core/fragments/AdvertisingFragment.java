/*
 * Posts the guest id and language id to the advertising endpoint and parses the answer into the
 * shared AdvertisingInfo instance. It then lists the titles of that instance's advertisings, one
 * plain text row each.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.AdvertisingInfo;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The guest's current offers: the advertisings whose dates include today.
 */
public class AdvertisingFragment extends InfoListFragment<List<AdvertisingInfo>> {
    public static final String TAG = "AdvertisingFragment";

    @Override
    protected List<AdvertisingInfo> loadData() {
        String answer = post(AdvertisingInfo.URL, new JSONBuilder()
                .addField("guestId", GuestUserInfo.getInstance().guestUserId)
                .addField("languageId", language.getLanguageId(context)).toString());
        // On a failed request null goes back before parseJson, so the shared instance is left as
        // it was.
        if (answer == null) return null;
        AdvertisingInfo.getInstance().parseJson(answer);
        // The singleton's own list field is returned, so the adapter reads the same list that
        // AdvertisingInfo holds.
        return AdvertisingInfo.getInstance().advertisings;
    }

    @Override
    protected ListAdapter adapterFor(List<AdvertisingInfo> data) {
        List<String> titles = new ArrayList<>();
        // Rows follow the list order and show only the title; no click handling is set here.
        for (AdvertisingInfo advertising : data) titles.add(advertising.title);
        return new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, titles);
    }

    @Override
    protected int emptyTextId() {
        return R.string.info_no_advertising;
    }

    @Override
    protected void setIceDescriptions() {
        title.setText(IceDescriptions.get("advertising", "titleLabel"));
    }
}
