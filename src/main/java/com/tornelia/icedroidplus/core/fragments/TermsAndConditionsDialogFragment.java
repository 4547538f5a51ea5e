/*
 * A dialog that shows the open store's terms and conditions, rendered from HTML, with a close
 * button. The title and button texts come from IceDescriptions.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.activities.StoreIceActivity;
import com.tornelia.icedroidplus.core.global.utility.IceHtmlRenderer;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

/**
 * The open store's terms and conditions.
 */
public class TermsAndConditionsDialogFragment extends BaseIceDialogFragment {
    private TextView title;
    private Button close;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, R.layout.terms_and_conditions_dialog_layout);
    }

    @Override
    protected void loadFragment() {
        title = view.findViewById(R.id.termsandconditions_title);
        TextView text = view.findViewById(R.id.termsandconditions_text);
        // With no store info loaded, an empty text is rendered instead of failing. A null terms
        // field also renders as empty inside IceHtmlRenderer.
        text.setText(IceHtmlRenderer.fromHtml(StoreIceActivity.STORE_INFO == null ? "" : StoreIceActivity.STORE_INFO.termsAndConditions));
        close = view.findViewById(R.id.termsandconditions_close);
        close.setOnClickListener(v -> dismissAllowingStateLoss());
    }

    @Override
    protected void setIceDescriptions() {
        // Uses title and close, which loadFragment finds, so this must run after loadFragment.
        title.setText(IceDescriptions.get("stores", "viewTermsLabel"));
        close.setText(IceDescriptions.get("stores", "dismissLabel"));
    }
}
