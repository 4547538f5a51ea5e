package com.tornelia.icedroidplus.core.domain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.domain.Row;
import com.tornelia.icedroidplus.core.utility.IceThemeUtils;

/**
 * The header above one company's events: the company's name.
 */
public class EventInfoHeaderRow extends Row<String> {
  private final IceThemeUtils mTheme;

  public EventInfoHeaderRow(Context context, LayoutInflater inflater, String company) {
    super(context, inflater, company);
    mTheme = new IceThemeUtils(context);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.event_info_header_row_layout, parent, false);
      convertView.setBackground(mTheme.colorActiveBgGradient(mContext));
    }
    ((TextView) convertView.findViewById(R.id.eventinfoheader_company)).setText(mItem);
    return convertView;
  }
}
