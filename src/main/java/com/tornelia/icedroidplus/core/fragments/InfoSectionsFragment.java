/*
 * Shows the sections of the menu passed in the arguments, then drills into one section in the same
 * list. loadData posts the menu and language ids to the sections service and parses SectionId and
 * SectionName pairs. adapterFor wires clicks to openSection, which reports the view, loads that
 * section's entries off the UI thread and hands them to showSection. showSection retitles the
 * screen and swaps the list's adapter and click handling; tapping an entry opens a plain alert
 * with its name and description.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListAdapter;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.adapters.InfoSectionAdapter;
import com.tornelia.icedroidplus.core.adapters.SubSectionAdapter;
import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.domain.GenericSubSection;
import com.tornelia.icedroidplus.core.domain.RestaurantSectionDetail;
import com.tornelia.icedroidplus.core.domain.SectionItemDetail;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.utility.ActivityAccess;
import com.tornelia.icedroidplus.core.utility.listeners.MainMenuItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An info page: the sections of the menu that opened it. A section lists its entries, and an entry
 * shows its text.
 */
public class InfoSectionsFragment extends InfoListFragment<List<GenericSubSection>> {
    public static final String TAG = "InfoSectionsFragment";
    public static final String SECTIONS_URL = "WSInformation.asmx/getSubSections";
    public static final String DETAILS_URL = "WSInformation.asmx/getSectionDetails";

    private GenericMenu menu() {
        // Null when there are no arguments or no menu under
        // MainMenuItemClickListener.SELECTED_MENU; callers then fall back to an empty menu id or a
        // null link and title.
        return getArguments() == null ? null : getArguments().getParcelable(MainMenuItemClickListener.SELECTED_MENU);
    }

    @Override
    protected List<GenericSubSection> loadData() {
        GenericMenu menu = menu();
        // The request body is a JSON object with menuId and languageId; a missing menu sends an
        // empty menuId.
        String answer = post(SECTIONS_URL, new JSONBuilder().addField("menuId", menu == null ? "" : menu.id)
                .addField("languageId", language.getLanguageId(context)).toString());
        if (answer == null) return null;
        List<GenericSubSection> sections = new ArrayList<>();
        // One malformed element or missing key throws JSONException and discards the whole list,
        // so the screen shows the no-sections notice rather than a partial list.
        try {
            JSONArray array = new JSONArray(answer);
            for (int i = 0; i < array.length(); i++) {
                GenericSubSection section = new GenericSubSection();
                section.sectionId = array.getJSONObject(i).getString("SectionId");
                section.sectionName = array.getJSONObject(i).getString("SectionName");
                sections.add(section);
            }
        } catch (JSONException e) {
            IceLogger.e(TAG, "Bad sections", e);
            return null;
        }
        return sections;
    }

    @Override
    protected ListAdapter adapterFor(List<GenericSubSection> data) {
        // The listener captures this data list, so a tapped position indexes straight into it; it
        // is replaced when a section is opened.
        list.setOnItemClickListener((parent, v, position, id) -> openSection(data.get(position)));
        return new InfoSectionAdapter(context, data);
    }

    private void openSection(GenericSubSection section) {
        GenericMenu menu = menu();
        ActivityAccess.getInstance().onViewInfoPage(section, menu == null ? null : menu.link, menu == null ? null : menu.title);
        // The spinner shown here is hidden again by showList once the details arrive.
        progress.setVisibility(View.VISIBLE);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            ArrayList<SectionItemDetail> details = loadDetails(section);
            safeRunOnUiThread(() -> showSection(section, details));
        });
    }

    private ArrayList<SectionItemDetail> loadDetails(GenericSubSection section) {
        String answer = post(DETAILS_URL, new JSONBuilder().addField("sectionId", section.sectionId)
                .addField("languageId", language.getLanguageId(context)).toString());
        if (answer == null) return null;
        ArrayList<SectionItemDetail> details = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(answer);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // Each element is parsed by RestaurantSectionDetail.parseJson and stored as a
                // SectionItemDetail.
                details.add(RestaurantSectionDetail.parseJson(object));
            }
        } catch (JSONException e) {
            IceLogger.e(TAG, "Bad section details", e);
            return null;
        }
        return details;
    }

    private void showSection(GenericSubSection section, ArrayList<SectionItemDetail> details) {
        title.setText(section.sectionName);
        GenericMenu menu = menu();
        // The click listener is set before showList swaps the adapter, and positions index into
        // details in adapter order.
        list.setOnItemClickListener((parent, v, position, id) -> {
            SectionItemDetail detail = details.get(position);
            ActivityAccess.getInstance().onViewInfoPage(detail, menu == null ? null : menu.link, section.sectionName);
            new AlertDialog.Builder(context).setTitle(detail.itemName).setMessage(detail.itemDescription)
                    .setPositiveButton(android.R.string.ok, null).show();
        });
        // A null details list, from a failed call or bad JSON, shows the no-section-details
        // notice.
        showList(details == null ? null : new SubSectionAdapter(context, details), R.string.info_no_section_details);
    }

    @Override
    protected int emptyTextId() {
        return R.string.info_no_sections;
    }

    @Override
    protected void setIceDescriptions() {
        GenericMenu menu = menu();
        if (menu != null) title.setText(menu.title);
    }
}
