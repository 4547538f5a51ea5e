/*
 * Lists printers. loadData posts an empty search text to PrinterOnInfo.URL and parses the answer
 * as XML with PrinterOnXmlParser, and each PrinterOnInfo becomes a row of PrinterAdapter. A failed
 * call yields null and the no-printers notice.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.widget.ListAdapter;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.adapters.PrinterAdapter;
import com.tornelia.icedroidplus.core.domain.PrinterOnInfo;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.xml.PrinterOnXmlParser;

import java.util.List;

/**
 * The printers the guest can print to, from the printing service's directory search.
 */
public class PrintersFragment extends InfoListFragment<List<PrinterOnInfo>> {
    public static final String TAG = "PrintersFragment";

    @Override
    protected List<PrinterOnInfo> loadData() {
        String answer = post(PrinterOnInfo.URL, new JSONBuilder().addField("searchText", "").toString());
        // Parsing happens here on the pool thread, so only the adapter is built on the UI thread.
        return answer == null ? null : PrinterOnXmlParser.parseDirSearchXmlResponse(answer);
    }

    @Override
    protected ListAdapter adapterFor(List<PrinterOnInfo> data) {
        return new PrinterAdapter(context, data);
    }

    @Override
    protected int emptyTextId() {
        return R.string.info_no_printers;
    }

    @Override
    protected void setIceDescriptions() {
        title.setText(IceDescriptions.get("printing", "titleLabel"));
    }
}
