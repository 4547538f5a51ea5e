/*
 * Shows a copy of the caller's requests as rows of type, localized status, due date and time, and
 * description. Each row view is inflated once with themed text colours, and its four text views
 * are cached in a holder kept as the view tag. Recycled rows only get new text. The date string
 * joins a month.day.two-digit-year date and a locale time with one space.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.RequestInfo;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;

import java.util.ArrayList;
import java.util.List;

public class RequestsAdapter extends BaseIceAdapter {
	private List<RequestInfo> requests;
	public static final String TAG = "RequestsAdapter";

	public RequestsAdapter(Context context, List<RequestInfo> requests) {
		super(context);
		// The list is copied, so later changes to the caller's list are not shown without a new
		// adapter.
		this.requests=new ArrayList<RequestInfo>();
		this.requests.addAll(requests);
	}

	@Override
	public int getCount() {
		return requests.size();
	}

	@Override
	public RequestInfo getItem(int position) {
		return requests.get(position);
	}

	@Override
	public long getItemId(int position) {		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
        ItemHolder holder;

        // Views are looked up and coloured only for a freshly inflated row; a reused row gets its
        // holder back from the tag.
        if(convertView==null){
            holder = new ItemHolder();
            vi = LayoutInflater.from(context).inflate(R.layout.request_item_layout, parent, false);
            
			holder.tvpTitle = vi.findViewById(R.id.requestitemlayout_title);
            holder.tvpStatus = vi.findViewById(R.id.requestitemlayout_status);
            holder.tvpDateTime = vi.findViewById(R.id.requestitemlayout_date);
            holder.tvpContent = vi.findViewById(R.id.requestitemlayout_content);

            // Only the date line uses the inverted selector; title, status and content share the
            // plain one.
            holder.tvpTitle.setTextColor(mTheme.listItemActiveTextSelector(context));
            holder.tvpStatus.setTextColor(mTheme.listItemActiveTextSelector(context));
            holder.tvpDateTime.setTextColor(mTheme.listItemActiveTextSelectorInverted(context));
            holder.tvpContent.setTextColor(mTheme.listItemActiveTextSelector(context));

			vi.setTag(holder);
		}
		else{
			holder=(ItemHolder)vi.getTag();
		}

        // Rebuilt on every bind, because a recycled row still holds the text of the request it
        // last showed.
        String date = IceCalendarManager.printDateWithLocale(requests.get(position).dueDate, "MM.dd.yy") + " " + IceCalendarManager.printTimeWithLocale(context, requests.get(position).dueTime);
        holder.tvpTitle.setText(requests.get(position).type);
		// The status comes from getLocalizedStatus with the adapter's context, not from a raw
		// field.
		holder.tvpStatus.setText(requests.get(position).getLocalizedStatus(context));
		holder.tvpDateTime.setText(date);
        holder.tvpContent.setText(requests.get(position).description);
		
		return vi;
	}
	
	private static class ItemHolder{
		TextView tvpTitle,tvpStatus,tvpDateTime,tvpContent;
	}

}
