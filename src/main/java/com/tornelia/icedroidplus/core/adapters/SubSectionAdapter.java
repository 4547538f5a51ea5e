/*
 * Shows a list of SectionItemDetail entries as single-line rows of their item names, themed with
 * the section text color and the info-list background. getView inflates and themes a row only when
 * no recycled view is given, caching the text view in an InfoItemHolder. On every call it then
 * sets the name from the entry at that position.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.SectionItemDetail;

import java.util.ArrayList;

public class SubSectionAdapter extends BaseIceAdapter {

    /**
     * Held by reference, so changes to the caller's list are seen by getCount and getView on their
     * next call.
     */
    private ArrayList<SectionItemDetail> items;
    private LayoutInflater inflater;

    public SubSectionAdapter(Context c, ArrayList<SectionItemDetail> SectionItems) {
        super(c);
        items = SectionItems;
        inflater = LayoutInflater.from(c);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SectionItemDetail getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InfoItemHolder holder;
        View currentView;
        if (convertView == null) {
            holder = new InfoItemHolder();
            currentView = inflater.inflate(R.layout.section_list_item, parent, false);
            holder.sectionTextView = currentView.findViewById(R.id.sectionlistitem_item);

            // Text color and background do not vary by row, so they are set once per inflated
            // view.
            holder.sectionTextView.setTextColor(mTheme.sectionItemTextSelector(context));
            currentView.setBackground(mTheme.infoListBgSelector(context));
            currentView.setTag(holder);
        } else {
            holder = (InfoItemHolder) convertView.getTag();
            currentView = convertView;
        }

        holder.sectionTextView.setText(items.get(position).itemName);

        return currentView;
    }

    private static class InfoItemHolder {

        TextView sectionTextView;

    }

}
