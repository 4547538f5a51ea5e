package com.tornelia.icedroidplus.core.domain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.domain.Row;
import com.tornelia.icedroidplus.core.global.utility.Utility;

/**
 * One event: its time, what it is and where.
 */
public class EventInfoRow extends Row<EventInfo> {
  private static class Holder {
    TextView time;
    TextView function;
    TextView location;
  }

  public EventInfoRow(Context context, LayoutInflater inflater, EventInfo event) {
    super(context, inflater, event);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Holder holder;
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.event_info_row_layout, parent, false);
      holder = new Holder();
      holder.time = convertView.findViewById(R.id.eventinforow_time);
      holder.function = convertView.findViewById(R.id.eventinforow_function);
      holder.location = convertView.findViewById(R.id.eventinforow_location);
      convertView.setTag(holder);
    } else {
      holder = (Holder) convertView.getTag();
    }
    String time = mItem.startHour + ":" + mItem.startMinute + " " + mItem.startAMPM;
    if (!Utility.isStringNullOrEmpty(mItem.endHour)) {
      time += " - " + mItem.endHour + ":" + mItem.endMinute + " " + mItem.endAMPM;
    }
    holder.time.setText(time);
    holder.function.setText(mItem.eventFunction);
    holder.location.setText(mItem.eventLocation);
    return convertView;
  }
}
