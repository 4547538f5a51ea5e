/*
 * Gives dialogs the same lifecycle as the screens. onAttach keeps the context and builds the theme
 * helper, and a subclass's onCreateView calls the helper overload with its layout id.
 * onViewCreated then runs loadFragment before setIceDescriptions, so views are bound before their
 * texts are set.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.tornelia.android.widget.IceFragmentDialogContainer;
import com.tornelia.icedroidplus.core.utility.IceThemeUtils;

/**
 * Base of the app's dialogs: inflates the dialog's layout inside {@link #view}, then has it bind its
 * views (loadFragment) and set its texts (setIceDescriptions).
 */
public abstract class BaseIceDialogFragment extends DialogFragment {
    protected IceFragmentDialogContainer view;
    protected LayoutInflater inflater;
    protected Context context;
    protected IceThemeUtils mTheme;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        this.mTheme = new IceThemeUtils(context);
    }

    /**
     * Not an override. The layout is inflated with attachToRoot true into a new
     * IceFragmentDialogContainer, and that container, not the inflated layout, is returned and
     * stored in view.
     */
    protected View onCreateView(LayoutInflater inflater, int layoutId) {
        this.inflater = inflater;
        view = new IceFragmentDialogContainer(inflater.getContext());
        inflater.inflate(layoutId, view, true);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadFragment();
        setIceDescriptions();
    }

    protected abstract void loadFragment();

    protected abstract void setIceDescriptions();
}
