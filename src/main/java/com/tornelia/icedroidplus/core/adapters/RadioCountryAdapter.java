/*
 * Each row holds one text view, themed with the radio item selector, inflated once and reused
 * through a holder kept in the view tag. Items are stored as plain Objects, so one adapter can
 * take either RadioCountry or RadioGenre entries. nameOf picks each row's text at bind time.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.RadioCountry;
import com.tornelia.icedroidplus.core.domain.RadioGenre;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter showing radio country names (or genre names, for the genre filter); the caller's
 * list is copied, so later changes need a new adapter.
 */
public class RadioCountryAdapter extends BaseIceAdapter {
    private LayoutInflater inflater;
    /**
     * Typed as Object because the constructor accepts a list of any element type. nameOf expects
     * each element to be a RadioGenre or a RadioCountry.
     */
    private List<Object> data;


    public RadioCountryAdapter(Context context, List<?> countries) {
        super(context);
        data = new ArrayList<>();
        data.addAll(countries);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        RadioItemHolder holder;

        if(convertView==null){
            vi = inflater.inflate(R.layout.radio_item, parent, false);
            holder = new RadioItemHolder();
            holder.text = (TextView) vi.findViewById(R.id.radioItem_item);
            // The text colour selector is set once on a fresh row and kept through reuse.
            holder.text.setTextColor(mTheme.radioItemTextSelector(context));

            vi.setTag(holder);
        }
        else{
            holder = (RadioItemHolder) vi.getTag();
        }

        // The text is resolved per item on each bind, so countries and genres can sit in the same
        // list.
        holder.text.setText(nameOf(data.get(position)));

        return vi;
    }

    /** A row's text: the country's name, or the genre's in the genre list. */
    private static String nameOf(Object item) {
        // Anything that is not a RadioGenre is cast to RadioCountry. An element of another type
        // throws ClassCastException here at bind time, not when the adapter is built; a null
        // element fails on the field access.
        return item instanceof RadioGenre ? ((RadioGenre) item).genre : ((RadioCountry) item).country;
    }

    private static class RadioItemHolder{
        TextView text;
    }
}
