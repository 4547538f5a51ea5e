/*
 * A dialog that lists the modifiers of one option set as checkable rows. Before it is shown, the
 * caller must pass in the set and its nesting level through setOptionSet, and set a listener. Each
 * check change goes to that listener and then rebuilds the list's adapter, so the rows reflect the
 * new selection.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.adapters.StoreOptionSectionAdapter;
import com.tornelia.icedroidplus.core.domain.OptionSet;
import com.tornelia.icedroidplus.core.domain.OptionSetModifier;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

/**
 * The modifiers of one option set to check, within the set's maximum.
 */
public class StoreOptionSelectionDialogFragment extends BaseIceDialogFragment {
    public static final String TAG = "StoreOptionSelectionDialogFragment";

    /** Told when a modifier of an option set was checked or unchecked. */
    public interface OnModifierCheckedChangedListener {
        void onModifierCheckedChanged(OptionSet optionSet, OptionSetModifier modifier, boolean isChecked, int level);
    }

    /**
     * Kept only in memory, so a recreated dialog has none; onCreateView then dismisses the dialog
     * and loadFragment does nothing.
     */
    private OptionSet optionSet;
    /**
     * Passed to the adapter unchanged; the listener gets whatever level the adapter reports for
     * the changed modifier, which may differ for nested sets.
     */
    private int level;
    private OnModifierCheckedChangedListener listener;
    private ListView list;
    private Button done;

    public void setOptionSet(OptionSet optionSet, int level) {
        this.optionSet = optionSet;
        this.level = level;
    }

    public void setOnModifierCheckedChangedListener(OnModifierCheckedChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (optionSet == null) {
            // Recreated without its option set: nothing to show.
            dismissAllowingStateLoss();
        }
        return super.onCreateView(inflater, R.layout.store_option_selection_dialog_layout);
    }

    @Override
    protected void loadFragment() {
        // Also reached after the dismiss in onCreateView, so in that case the views stay unset and
        // done stays null.
        if (optionSet == null) return;
        ((TextView) view.findViewById(R.id.storeoptionselection_title)).setText(optionSet.name);
        list = view.findViewById(R.id.storeoptionselection_list);
        done = view.findViewById(R.id.storeoptionselection_done);
        done.setOnClickListener(v -> dismissAllowingStateLoss());
        showModifiers();
    }

    @Override
    protected void setIceDescriptions() {
        // done is null when loadFragment returned early because there was no option set.
        if (done != null) done.setText(IceDescriptions.get("stores", "doneLabel"));
    }

    /** The adapter weighs the selection when built, so each change builds it again. */
    private void showModifiers() {
        list.setAdapter(new StoreOptionSectionAdapter(context, optionSet, (set, modifier, isChecked, childLevel) -> {
            if (listener != null) listener.onModifierCheckedChanged(set, modifier, isChecked, childLevel);
            // Posted rather than run at once, so the adapter is swapped after the current click
            // handling finishes. The listener has already run, so anything it changed in optionSet
            // is in place when the new adapter reads it.
            list.post(this::showModifiers);
        }, level));
    }
}
