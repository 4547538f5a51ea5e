/*
 * Posts the language id to the airline endpoint and lists the parsed section's menus by title. A
 * tap on the arrivals-and-departures menu asks the host to open the flight screen. A tap on the
 * boarding-pass menu reuses this same list instead: its adapter, click handler and title are
 * swapped for the airlines, whose links open through a view intent.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.content.Intent;
import android.net.Uri;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.AirlineInfo;
import com.tornelia.icedroidplus.core.domain.ArrivalsDeparturesInfo;
import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.domain.PassBoardingDetail;
import com.tornelia.icedroidplus.core.domain.PassBoardingInfo;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * The airline page: its sections in their order. Arrivals and departures opens the flight
 * information; the boarding-pass section lists its airlines, each opening the airline's page.
 */
public class AirlineInfoFragment extends InfoListFragment<AirlineInfo> {
    public static final String TAG = "AirlineInfoFragment";

    private AirlineInfo info;

    @Override
    protected AirlineInfo loadData() {
        String answer = post(AirlineInfo.URL, new JSONBuilder().addField("languageId", language.getLanguageId(context)).toString());
        return answer == null ? null : AirlineInfo.parseJson(answer);
    }

    @Override
    protected ListAdapter adapterFor(AirlineInfo data) {
        // Kept so setIceDescriptions can put the section title back; before the first load it
        // stays null.
        info = data;
        title.setText(data.sectionTitle);
        // Without ordered menus no adapter is returned, though the section title has already been
        // set.
        if (data.orderedAirlineMenus == null) return null;
        List<String> titles = new ArrayList<>();
        for (GenericMenu menu : data.orderedAirlineMenus) titles.add(menu.title);
        // Positions map straight onto orderedAirlineMenus because titles was built from it in the
        // same order.
        list.setOnItemClickListener((parent, v, position, id) -> open(data.orderedAirlineMenus.get(position)));
        return new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, titles);
    }

    private void open(GenericMenu menu) {
        if (menu instanceof ArrivalsDeparturesInfo) {
            // Without a host listener the tap does nothing; the header ratio passed is 0.
            if (changeFragmentListener != null)
                changeFragmentListener.changeFragment(new FlightStatsFragment(), menu.title, menu.background, 0f);
        } else if (menu instanceof PassBoardingInfo) {
            final List<PassBoardingDetail> details = ((PassBoardingInfo) menu).passBoardingDetail;
            List<String> airlines = new ArrayList<>();
            for (PassBoardingDetail detail : details) airlines.add(detail.airlineName);
            title.setText(menu.title);
            list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, airlines));
            // Positions index details, as airlines was filled from it in the same order.
            list.setOnItemClickListener((parent, v, position, id) -> {
                String link = details.get(position).link;
                // A null or empty link is ignored; any other is handed to an ACTION_VIEW intent.
                if (!Utility.isStringNullOrEmpty(link))
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            });
        }
    }

    @Override
    protected int emptyTextId() {
        return R.string.info_no_airline_info;
    }

    @Override
    protected void setIceDescriptions() {
        if (info != null) title.setText(info.sectionTitle);
    }
}
