/*
 * Shows a copy of the caller's printer entries as rows of organisation name, model and address.
 * Row views are inflated once, and their text views are cached in a holder kept as the view tag.
 * When a row is reused, only its text is rebound.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.PrinterOnInfo;

import java.util.ArrayList;
import java.util.List;

public class PrinterAdapter extends BaseIceAdapter{
	private List<PrinterOnInfo> printers;
	public static final String TAG = "PrinterAdapter";

	public PrinterAdapter(Context context, List<PrinterOnInfo> printers) {
		super(context);
		// Copying means later changes to the caller's list are not shown; a new adapter is needed
		// for them.
		this.printers=new ArrayList<PrinterOnInfo>();
		this.printers.addAll(printers);
	}

	@Override
	public int getCount() {
		return printers.size();
	}

	@Override
	public PrinterOnInfo getItem(int position) {
		return printers.get(position);
	}

	@Override
	public long getItemId(int position) {		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
        PrinterItemHolder holder;

        if(convertView==null){
            holder = new PrinterItemHolder();
            // The parent is passed with attachToRoot false, so the row's layout params are
            // resolved against the parent without adding the row to it; the list adds it itself.
            vi = LayoutInflater.from(context).inflate(R.layout.printer_item_layout, parent, false);
            
			holder.orgName = vi.findViewById(R.id.printeritemlayout_orgname);
			holder.model = vi.findViewById(R.id.printeritemlayout_model);
            holder.address = vi.findViewById(R.id.printeritemlayout_address);

            // Name and address use the plain selector and the model the inverted one. These
            // colours are set only on fresh rows.
            holder.orgName.setTextColor(mTheme.listItemActiveTextSelector(context));
            holder.model.setTextColor(mTheme.listItemActiveTextSelectorInverted(context));
            holder.address.setTextColor(mTheme.listItemActiveTextSelector(context));

			vi.setTag(holder);
		}
		else{
			holder = (PrinterItemHolder) vi.getTag();
		}
        
		// All three fields are rebound on every call, so a recycled row never keeps an earlier
		// printer's text.
		holder.orgName.setText(printers.get(position).organizationName);
		holder.model.setText(printers.get(position).printerModel);
        holder.address.setText(printers.get(position).address);
		
		return vi;
	}
	
	static class PrinterItemHolder{
		TextView orgName, model, address;
	}

}
