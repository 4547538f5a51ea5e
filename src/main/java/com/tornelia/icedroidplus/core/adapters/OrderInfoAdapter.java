/*
 * Shows a copy of the caller's order entries as rows of type, due date and time, and price. Each
 * row view is inflated once, and its three text views are cached in a holder stored as the view's
 * tag. Recycled rows are found again through that tag, and only their text is rebound. The date
 * and time are formatted separately by IceCalendarManager and joined with one space.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.OrderInfo;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;

import java.util.ArrayList;
import java.util.List;

public class OrderInfoAdapter extends BaseIceAdapter {
    private List<OrderInfo> data;
    private LayoutInflater inflater;

    public OrderInfoAdapter(Context context, List<OrderInfo> objects) {
        super(context);

        // The list is copied, so later changes to the caller's list are not shown; a new adapter
        // is needed.
        data = new ArrayList<>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        data.addAll(objects);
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
        ItemHolder holder;

        // A new row gets its themed text colours here. Recycled rows already carry them, so only
        // the text changes on reuse.
        if(convertView==null){
            vi = inflater.inflate(R.layout.folio_item_layout, parent, false);
            holder = new ItemHolder();

            holder.item = vi.findViewById(R.id.folioitemlayout_item);
            holder.date = vi.findViewById(R.id.folioitemlayout_date);
            holder.charge = vi.findViewById(R.id.folioitemlayout_charge);

            // The type uses the plain selector, while date and charge share the inverted one.
            holder.item.setTextColor(mTheme.listItemActiveTextSelector(context));
            holder.date.setTextColor(mTheme.listItemActiveTextSelectorInverted(context));
            holder.charge.setTextColor(mTheme.listItemActiveTextSelectorInverted(context));

            vi.setTag(holder);
        }
        else{
            holder = (ItemHolder) vi.getTag();
        }

        // Rebuilt on every bind: a month.day.two-digit-year date, one space, then the
        // locale-formatted time, each from its own call.
        String date = IceCalendarManager.printDateWithLocale(data.get(position).dueDate,"MM.dd.yy") + " " +
                IceCalendarManager.printTimeWithLocale(context, data.get(position).dueTime);

        holder.item.setText(data.get(position).type);
        holder.date.setText(date);
        // Rebinding all three fields each time keeps a recycled row from showing values of the
        // order it held before.
        holder.charge.setText(data.get(position).price.toCurrencyString());

        return vi;
    }


    private static class ItemHolder{
        TextView item, date, charge;
    }
}
