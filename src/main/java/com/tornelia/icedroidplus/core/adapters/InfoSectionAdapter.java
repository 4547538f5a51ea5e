/*
 * Lists GenericSubSection entries as single text rows showing each sectionName, with theme colours
 * and backgrounds applied when a row view is first inflated and recycled rows reused through a
 * view holder.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.GenericSubSection;

import java.util.List;

public class InfoSectionAdapter extends BaseIceAdapter {

    /**
     * The caller's list is kept as is, not copied, so later changes to it show once the adapter is
     * notified.
     */
    List<GenericSubSection> data;

    private LayoutInflater inflater;

    public InfoSectionAdapter(Context context, List<GenericSubSection> items) {
        super(context);
        data = items;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public GenericSubSection getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InfoItemHolder holder;
        View vi = convertView;

        if (convertView == null) {

            holder = new InfoItemHolder();

            vi = inflater.inflate(R.layout.section_list_item, parent, false);

            holder.sectionTextView = (TextView) vi.findViewById(R.id.sectionlistitem_item);

            // Text colour and row background are set only at inflation; recycled rows keep them
            // and only their text changes.
            holder.sectionTextView.setTextColor(mTheme.sectionItemTextSelector(context));

            vi.setBackground(mTheme.infoListBgSelector(context));

            vi.setTag(holder);
        }
        else {
            holder = (InfoItemHolder) vi.getTag();
        }

        // Each bind overwrites the text, so a recycled row never shows the previous section name.
        holder.sectionTextView.setText(data.get(position).sectionName);

        return vi;
    }

    private static class InfoItemHolder {
        TextView sectionTextView;
    }
}
