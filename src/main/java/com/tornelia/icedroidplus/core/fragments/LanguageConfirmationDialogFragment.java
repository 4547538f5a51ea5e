/*
 * Asks for confirmation of a language change through two buttons and reports the answer once to a
 * stored listener. Every path goes through submit: confirm, cancel or any other dismissal. Its
 * answered flag makes the first answer the only one.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.tornelia.icedroidplus.core.R;

/**
 * Asks the guest to confirm a language change, since the change restarts the app. The listener
 * hears true on confirm, false on cancel or when the dialog is dismissed.
 */
public class LanguageConfirmationDialogFragment extends BaseIceDialogFragment {

    public interface OnSubmitLanguageChangeListener {
        void onSubmitLanguageChange(boolean confirmed);
    }

    private OnSubmitLanguageChangeListener onSubmitLanguageChangeListener;
    /**
     * Set on the first submit and never cleared, so at most one answer is delivered per instance.
     */
    private boolean answered;

    public void setOnSubmitLanguageChangeListener(OnSubmitLanguageChangeListener listener) {
        this.onSubmitLanguageChangeListener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, R.layout.language_confirmation_dialog_layout);
    }

    @Override
    protected void loadFragment() {
        Button confirm = view.findViewById(R.id.languageconfirmation_confirm);
        Button cancel = view.findViewById(R.id.languageconfirmation_cancel);
        confirm.setOnClickListener(v -> submit(true));
        cancel.setOnClickListener(v -> submit(false));
    }

    @Override
    protected void setIceDescriptions() {
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Dismissing in any other way counts as a refusal; after a button press this call finds
        // answered set and returns.
        submit(false);
    }

    private void submit(boolean confirmed) {
        if (answered) {
            return;
        }
        // Set before dismissing, because the dismissal reaches onDismiss, which calls
        // submit(false); without it a confirm would be followed by a false.
        answered = true;
        dismissAllowingStateLoss();
        if (onSubmitLanguageChangeListener != null) {
            onSubmitLanguageChangeListener.onSubmitLanguageChange(confirmed);
        }
    }
}
