/*
 * Holds what every screen shares. onAttach stores the context, resources and theme helper, and the
 * subclass's onCreateView calls the layout-id helper. onViewCreated then runs loadFragment before
 * setIceDescriptions, so texts land on views already bound. Navigation goes through listeners the
 * host sets before use, and background work comes back through safeRunOnUiThread.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.utility.IceThemeUtils;

/**
 * Base of the app's screens: inflates the screen's layout into {@link #view}, then has the screen
 * bind its views (loadFragment) and set its texts (setIceDescriptions).
 */
public abstract class BaseIceFragment extends Fragment {

    /** Opens another screen in the host, with its title, header image and header ratio. */
    public interface ChangeFragmentListener {
        void changeFragment(Fragment fragment, String title, String image, float ratio);
    }

    /** Told when the screen has loaded its data. */
    public interface OnDataLoadedListener {
        void onDataLoaded();
    }

    protected View view;
    protected Context context;
    protected Resources resources;
    protected IceThemeUtils mTheme;
    /**
     * Taken when the fragment is constructed, not in onAttach.
     */
    protected final PropertyLanguage language = PropertyLanguage.getInstance();
    protected ChangeFragmentListener changeFragmentListener;
    protected ChangeFragmentListener phoneFragmentStackListener;
    protected OnDataLoadedListener dataLoadedListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        this.resources = context.getResources();
        this.mTheme = new IceThemeUtils(context);
    }

    protected View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, int layoutId) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(layoutId, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadFragment();
        setIceDescriptions();
    }

    /** Binds the screen's views. */
    protected abstract void loadFragment();

    /** Sets the screen's texts in the guest's language. */
    protected abstract void setIceDescriptions();

    /**
     * Each subclass gets its own tag, for example "FolioFragment" for FolioFragment.
     */
    public String getIdentifierTag() {
        return getClass().getSimpleName();
    }

    public void setChangeFragmentListener(ChangeFragmentListener changeFragmentListener) {
        this.changeFragmentListener = changeFragmentListener;
    }

    /** The phone host's listener that stacks the screens a menu opens. */
    public void setPhoneFragmentStackListener(ChangeFragmentListener phoneFragmentStackListener) {
        this.phoneFragmentStackListener = phoneFragmentStackListener;
    }

    /** Runs the action on the UI thread while the screen is attached to an activity; otherwise drops it. */
    protected void safeRunOnUiThread(Runnable action) {
        FragmentActivity activity = getActivity();
        // isAdded is checked both before posting and again when the action runs, because the
        // screen can be detached in between. In either case the action is dropped silently.
        if (activity != null && isAdded()) {
            activity.runOnUiThread(() -> {
                if (isAdded()) action.run();
            });
        }
    }

    /** Closes this screen. */
    protected void onCloseClick(View v) {
        if (isAdded()) {
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state, at the cost of the removal being lost if that state is restored.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
