/*
 * Backs a picker list of string options. It copies the caller's strings and records the index of
 * the first one equal to the selected option. Each row is inflated once, and its text view is
 * cached in a holder kept as the view's tag. On reuse only the text is rebound.
 * getSelectedPosition returns the recorded index so the caller can mark that row.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;

import java.util.ArrayList;
import java.util.List;

public class OptionsListAdapter extends BaseIceAdapter {
    public static final String TAG = "OptionsListAdapter";
    private LayoutInflater inflater;
    private List<String> data;
    private int selectedPosition;

    public OptionsListAdapter(Context context, List<String> objects, String selectedOption) {
        super(context);

        data = new ArrayList<>();
        // Stays -1 when no item equals selectedOption, for example when selectedOption is null or
        // the list is empty.
        selectedPosition = -1;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        data.addAll(objects);

        for(int i=0; i<data.size(); i++){
            // Only the first match counts: for options [A, B, A] with A selected, the index is 0,
            // because the loop breaks there.
            if(data.get(i).equals(selectedOption)){
                selectedPosition = i;
                break;
            }
        }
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

    public int getSelectedPosition(){
        return selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        ItemHolder holder;

        // Theme selectors are applied only to freshly inflated rows; recycled rows keep the ones
        // they already have.
        if(convertView==null){
            holder = new ItemHolder();
            vi = inflater.inflate(R.layout.options_picker_item, parent, false);

            holder.item = vi.findViewById(R.id.optionspicker_item);
            holder.item.setBackground(mTheme.pickerItemCheckedBgSelector(context));
            holder.item.setTextColor(mTheme.pickerItemCheckedTextSelector(context));

            vi.setTag(holder);
        }
        else{
            holder = (ItemHolder) vi.getTag();
        }

        holder.item.setText(data.get(position));

        return vi;
    }


    private static class ItemHolder{
        TextView item;
    }

}
