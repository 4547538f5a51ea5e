/*
 * Runs a dialog for browsing and playing radio stations: a list of genres or countries, the
 * stations of the chosen entry, volume controls and sleep timer buttons. The radio data, filter
 * mode and current genre, country, station and their saved indices live in the IceRadioManager
 * singleton, so the lists can be rebuilt whenever the view is recreated. Data reaches the lists
 * either through setRadio or, in loadFragment, from a radio the manager already holds. Both paths
 * pick the filter list, check the saved rows and hide the stations spinner. Manager playback
 * callbacks go through runOnUiThread before touching views. Listeners are added in onCreateView
 * and removed in onDestroyView, and the volume receiver is registered in onResume and unregistered
 * in onPause.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.adapters.RadioCountryAdapter;
import com.tornelia.icedroidplus.core.adapters.RadioStationAdapter;
import com.tornelia.icedroidplus.core.domain.Radio;
import com.tornelia.icedroidplus.core.domain.RadioCountry;
import com.tornelia.icedroidplus.core.domain.RadioGenre;
import com.tornelia.icedroidplus.core.domain.RadioStation;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.IceNumberManager;
import com.tornelia.icedroidplus.core.utility.ActivityAccess;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.IceRadioManager;

import java.util.List;

public class RadioStationDialogFragment extends BaseIceDialogFragment {

    public static final String TAG = "RadioStationDialogFragment";

    /**
     * Callback run by the close button just before the dialog dismisses itself.
     */
    public interface OnRadioStationDialogFragmentDismissListener {
        void ondismissAllowingStateLoss();
    }

    private OnRadioStationDialogFragmentDismissListener radioStationDialogFragmentDismissListener;

    private TextView title;
    private AudioManager audioManager;
    private SeekBar volume;
    private TextView volumeLabel;
    private RadioButton genreFilter;
    private RadioButton locationFilter;
    private ListView filters;
    private ListView stations;
    private ProgressBar stationsProgress;
    private Button play;
    private ProgressBar playProgress;
    private TextView filterName;
    private TextView stationName;
    private TextView sleepTimerLabel;
    private RadioButton sleepTimerOff;

    /**
     * Row picked in the filter list while browsing. It is copied into the manager's saved indices
     * only when a station is clicked, so browsing a genre or country without choosing a station
     * leaves the saved selection unchanged.
     */
    private int localGenreSelection;
    private int localCountrySelection;

    /**
     * Null until setRadio runs or loadFragment takes the manager's cached radio. The filter
     * toggles check it before rebuilding the lists.
     */
    private Radio radio;

    /**
     * Stores the radio in both this fragment and the manager. The lists are rebuilt only once the
     * views exist; before that, loadFragment picks the radio up from the manager.
     */
    public void setRadio(Radio radio) {
        this.radio = radio;
        IceRadioManager.getInstance().radio = radio;

        // Check for empty content
        if (radio.genres.isEmpty() && radio.countries.isEmpty()) {
            // With neither genres nor countries there is nothing to show. dismissAllowingStateLoss
            // lets the dismiss go through even after the activity has saved its state.
            dismissAllowingStateLoss();
            return;
        }

        // stations is null until loadFragment has run, so an early call only stores the data.
        if (stations != null) {
            // Correct active filter if there is no genre or country available
            if (IceRadioManager.getInstance().filteringByGenre && radio.genres.isEmpty())
                IceRadioManager.getInstance().filteringByGenre = false;
            // If genre mode is on and genres are empty, the first check switches to country mode,
            // and countries cannot also be empty because that case was dismissed above. If
            // countries are empty, the second check switches to genre mode. So the list chosen
            // below is never empty.
            if (!IceRadioManager.getInstance().filteringByGenre && radio.countries.isEmpty())
                IceRadioManager.getInstance().filteringByGenre = true;

            if (IceRadioManager.getInstance().filteringByGenre) {
                // Clamps a stale saved index: a saved 5 against 3 genres gives 0.
                localGenreSelection = savedSelectionIn(radio.genres, IceRadioManager.getInstance().currentGenreSelection);
                IceRadioManager.getInstance().currentGenre = radio.genres.get(localGenreSelection);
                // The same adapter class serves both the genre list and the country list.
                filters.setAdapter(new RadioCountryAdapter(getActivity(), radio.genres));
                filters.setItemChecked(localGenreSelection, true);
                stations.setAdapter(new RadioStationAdapter(getActivity(), IceRadioManager.getInstance().currentGenre.stations));
            } else {
                localCountrySelection = savedSelectionIn(radio.countries, IceRadioManager.getInstance().currentCountrySelection);
                IceRadioManager.getInstance().currentCountry = radio.countries.get(localCountrySelection);
                filters.setAdapter(new RadioCountryAdapter(getActivity(), radio.countries));
                filters.setItemChecked(localCountrySelection, true);
                stations.setAdapter(new RadioStationAdapter(getActivity(), IceRadioManager.getInstance().currentCountry.stations));
            }

            // Restores the station row that was saved when a station was last clicked.
            stations.setItemChecked(IceRadioManager.getInstance().currentStationSelection, true);
            stations.smoothScrollToPosition(IceRadioManager.getInstance().currentStationSelection);

            if (stationsProgress != null) {
                // Undoes loadFragment's loading state: the spinner goes away and the filter
                // toggles, disabled until data exists, become usable.
                stationsProgress.setVisibility(View.GONE);

                genreFilter.setEnabled(true);
                locationFilter.setEnabled(true);
            }
        }
    }

    /**
     * Keeps the seek bar in step with volume changes made elsewhere, such as the hardware keys or
     * the +/- buttons. setProgress reports fromUser as false, so it does not call setStreamVolume
     * again and cause a loop.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    };

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        if (activity instanceof Activity) {
            ((Activity) activity).setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
    }

    @Override
    protected void setIceDescriptions() {
        // Uses views found in loadFragment, so this needs loadFragment to have run first.
        title.setText(IceDescriptions.get("dashboard", "radioLabel"));
        volumeLabel.setText(IceDescriptions.get("dashboard", "radioVolumeLabel"));
        genreFilter.setText(IceDescriptions.get("dashboard", "radioGenreLabel"));
        locationFilter.setText(IceDescriptions.get("dashboard", "radioLocationLabel"));
        filterName.setText(IceDescriptions.get("dashboard", "radioUnsetFilterLabel"));
        stationName.setText(IceDescriptions.get("dashboard", "radioUnsetStationLabel"));
        sleepTimerLabel.setText(IceDescriptions.get("dashboard", "radioSleepTimerLabel"));
        sleepTimerOff.setText(IceDescriptions.get("dashboard", "radioSleepTimerOffLabel"));
        // Runs after the unset labels are written, so a current station's names replace them.
        onStationChange();
    }

    /** A saved selection past the end of the list falls back to 0. */
    private static int savedSelectionIn(List<?> items, int savedSelection) {
        // On an empty list this returns 0, which is not a valid index, so calling get with the
        // result needs a non-empty list.
        return savedSelection < items.size() ? savedSelection : 0;
    }

    /**
     * With a current station, shows the genre or the country name according to the filter mode,
     * then the station name. Without one, hides the filter label and shows the unset text. It
     * reads currentGenre or currentCountry, which a station click sets from the station.
     */
    private void onStationChange() {
        if (IceRadioManager.getInstance().currentStation != null) {
            if (IceRadioManager.getInstance().filteringByGenre) {
                filterName.setText(IceRadioManager.getInstance().currentGenre.genre);
                filterName.setVisibility(View.VISIBLE);
            } else {
                filterName.setText(IceRadioManager.getInstance().currentCountry.country);
                filterName.setVisibility(View.VISIBLE);
            }
            stationName.setText(IceRadioManager.getInstance().currentStation.name);
        } else {
            filterName.setVisibility(View.GONE);
            stationName.setText(IceDescriptions.get("dashboard", "radioUnsetStationLabel"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, R.layout.radio_station_fragment_layout);

        // The same listener field instances must be passed to the remove calls in onDestroyView.
        // Callbacks therefore reach this fragment only while its view exists.
        IceRadioManager.getInstance().setOnRadioStartListener(radioStartListener);
        IceRadioManager.getInstance().setOnRadioPauseListener(radioPauseListener);
        IceRadioManager.getInstance().setOnPlaybackFailedListener(playbackFailedListener);
        IceRadioManager.getInstance().setOnRadioLoadingListener(radioLoadingListener);
        IceRadioManager.getInstance().setOnSleepListener(sleepListener);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        IceRadioManager.getInstance().removeOnRadioStartListener(radioStartListener);
        IceRadioManager.getInstance().removeOnRadioPauseListener(radioPauseListener);
        IceRadioManager.getInstance().removeOnPlaybackFailedListener(playbackFailedListener);
        IceRadioManager.getInstance().removeOnRadioLoadingListener(radioLoadingListener);
        IceRadioManager.getInstance().removeOnSleepListener(sleepListener);
    }

    @Override
    protected void loadFragment() {
        // Finds and themes every view, wires the listeners, then fills the lists if the manager
        // already holds radio data.
        title = view.findViewById(R.id.radiostationfragment_title);

        // Setup audio manager
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        volume = view.findViewById(R.id.radiostationfragment_volume);
        volume.setProgressDrawable(mTheme.seekBarSolidBgStyle(context));
        // The seek bar range matches the music stream's volume index range one to one, so progress
        // is the volume index itself.
        volume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        Button volUp = view.findViewById(R.id.radiostationfragment_volumeup);
        // Flags 0 shows no system volume panel. The seek bar catches up through the volume
        // broadcast receiver.
        volUp.setOnClickListener(v -> audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0));
        Button volDown = view.findViewById(R.id.radiostationfragment_volumedown);
        volDown.setOnClickListener(v -> audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0));
        volumeLabel = view.findViewById(R.id.radiostationfragment_volumelabel);

        // Setup filter selectors
        genreFilter = view.findViewById(R.id.radiostationfragment_genrefilter);
        genreFilter.setBackground(mTheme.buttonBgLeftCheckedSelector(context));
        genreFilter.setTextColor(mTheme.buttonTextCheckedSelector(context));
        // Both toggles stay disabled until station data is present, either from setRadio or from
        // the manager's cached radio further down.
        genreFilter.setEnabled(false);
        locationFilter = view.findViewById(R.id.radiostationfragment_locationfilter);
        locationFilter.setBackground(mTheme.buttonBgRightCheckedSelector(context));
        locationFilter.setTextColor(mTheme.buttonTextCheckedSelector(context));
        locationFilter.setEnabled(false);

        // The initial check is set before the change listeners are attached, so it does not
        // rebuild lists while filters and stations are still unassigned.
        if (IceRadioManager.getInstance().filteringByGenre) genreFilter.setChecked(true);
        else locationFilter.setChecked(true);

        genreFilter.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Checking one toggle fires this listener for both buttons, so only the newly checked
            // one acts. The null and size checks keep the view from switching to an empty list.
            if (isChecked && radio != null && radio.genres != null && radio.genres.size() > 0) {
                IceRadioManager.getInstance().filteringByGenre = true;

                // Uses the manager's saved genre index, clamped to the current list size.
                int genreSelection = savedSelectionIn(radio.genres, IceRadioManager.getInstance().currentGenreSelection);
                IceRadioManager.getInstance().currentGenre = radio.genres.get(genreSelection);

                filters.setAdapter(new RadioCountryAdapter(getActivity(), radio.genres));
                filters.setItemChecked(genreSelection, true);
                stations.setAdapter(new RadioStationAdapter(getActivity(), IceRadioManager.getInstance().currentGenre.stations));
            }
        });
        locationFilter.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked && radio != null && radio.countries != null && radio.countries.size() > 0) {
                IceRadioManager.getInstance().filteringByGenre = false;

                int countrySelection = savedSelectionIn(radio.countries, IceRadioManager.getInstance().currentCountrySelection);
                IceRadioManager.getInstance().currentCountry = radio.countries.get(countrySelection);

                filters.setAdapter(new RadioCountryAdapter(getActivity(), radio.countries));
                filters.setItemChecked(countrySelection, true);
                stations.setAdapter(new RadioStationAdapter(getActivity(), IceRadioManager.getInstance().currentCountry.stations));
            }
        });

        Button close = view.findViewById(R.id.radiostationfragment_close);
        // Notifies the optional listener first, then dismisses.
        close.setOnClickListener(v -> {
            if (radioStationDialogFragmentDismissListener != null)
                radioStationDialogFragmentDismissListener.ondismissAllowingStateLoss();
            dismissAllowingStateLoss();
        });

        // Setup genre/country dictionary
        filters = view.findViewById(R.id.radiostationfragment_filters);
        // Only the station list changes here. The chosen row is kept in the local selection field
        // until a station is picked. The lambda's view parameter hides the fragment's view field.
        filters.setOnItemClickListener((parent, view, position, id) -> {
            filters.setItemChecked(position, true);
            if (IceRadioManager.getInstance().filteringByGenre) {
                // The cast follows the filter mode, which decides whether genres or countries are
                // in the adapter.
                RadioGenre rg = (RadioGenre) parent.getItemAtPosition(position);
                localGenreSelection = position;
                stations.setAdapter(new RadioStationAdapter(getActivity(), rg.stations));
            } else {
                RadioCountry rc = (RadioCountry) parent.getItemAtPosition(position);
                localCountrySelection = position;
                stations.setAdapter(new RadioStationAdapter(getActivity(), rc.stations));
            }
        });

        // Setup station dictionary
        stations = view.findViewById(R.id.radiostationfragment_stations);
        // Records the station, its own genre and country, and all three row indices in the
        // manager, then asks it to start playback.
        stations.setOnItemClickListener((parent, view, position, id) -> {
            RadioStation stn = (RadioStation) parent.getItemAtPosition(position);
            stations.setItemChecked(position, true);

            IceRadioManager.getInstance().currentStation = stn;
            IceRadioManager.getInstance().currentGenre = stn.genre;
            IceRadioManager.getInstance().currentCountry = stn.country;
            IceRadioManager.getInstance().currentStationSelection = position;
            // The saved filter index now matches the list row the station was picked from.
            IceRadioManager.getInstance().currentGenreSelection = localGenreSelection;
            IceRadioManager.getInstance().currentCountrySelection = localCountrySelection;

            // If startRadio returns false, a long toast names the station.
            if (!IceRadioManager.getInstance().startRadio(stn))
                Toast.makeText(getActivity(), getString(R.string.radio_station_unavailable, stn.name), Toast.LENGTH_LONG).show();
        });

        // Setup progress bars
        stationsProgress = view.findViewById(R.id.radiostationfragment_stationsprogress);

        // Load data from manager
        if (IceRadioManager.getInstance().radio != null) {
            // Rebuilds the lists from data already cached in the manager. A missing currentGenre
            // or currentCountry is taken from the saved index.
            radio = IceRadioManager.getInstance().radio;
            // The adapter setup mirrors setRadio, but the saved filter index is checked and
            // scrolled to as stored, without clamping.
            if (IceRadioManager.getInstance().filteringByGenre) {
                filters.setAdapter(new RadioCountryAdapter(getActivity(), radio.genres));
                filters.setItemChecked(IceRadioManager.getInstance().currentGenreSelection, true);
                filters.smoothScrollToPosition(IceRadioManager.getInstance().currentGenreSelection);
                if (IceRadioManager.getInstance().currentGenre == null)
                    IceRadioManager.getInstance().currentGenre = radio.genres.get(savedSelectionIn(radio.genres, IceRadioManager.getInstance().currentGenreSelection));
                stations.setAdapter(new RadioStationAdapter(getActivity(), IceRadioManager.getInstance().currentGenre.stations));
            } else {
                filters.setAdapter(new RadioCountryAdapter(getActivity(), radio.countries));
                filters.setItemChecked(IceRadioManager.getInstance().currentCountrySelection, true);
                filters.smoothScrollToPosition(IceRadioManager.getInstance().currentCountrySelection);
                if (IceRadioManager.getInstance().currentCountry == null)
                    IceRadioManager.getInstance().currentCountry = radio.countries.get(savedSelectionIn(radio.countries, IceRadioManager.getInstance().currentCountrySelection));
                stations.setAdapter(new RadioStationAdapter(getActivity(), IceRadioManager.getInstance().currentCountry.stations));
            }
            stations.setItemChecked(IceRadioManager.getInstance().currentStationSelection, true);
            stations.smoothScrollToPosition(IceRadioManager.getInstance().currentStationSelection);
            // The spinner is hidden and the filter toggles are enabled here, as in setRadio.
            stationsProgress.setVisibility(View.GONE);
            genreFilter.setEnabled(true);
            locationFilter.setEnabled(true);
        }

        // Setup control buttons
        play = view.findViewById(R.id.radiostationfragment_play);
        play.setBackground(mTheme.radioPlayButtonSelector(context));
        // Informs ActivityAccess, then runs playOrPauseRadio on AsyncTask's shared pool so the
        // work stays off the UI thread. The button itself changes only in the manager listeners
        // below.
        play.setOnClickListener(v -> {
            ActivityAccess.getInstance().onPlayRadio();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> IceRadioManager.getInstance().playOrPauseRadio());
        });
        playProgress = view.findViewById(R.id.radiostationfragment_playprogress);

        // Setup current info fields
        filterName = view.findViewById(R.id.radiostationfragment_filter);
        stationName = view.findViewById(R.id.radiostationfragment_stationname);
        // onStationChange needs filterName and stationName, so it runs after both are found.
        onStationChange();

        // Setup sleep timer
        sleepTimerLabel = view.findViewById(R.id.radiostationfragment_timerlabel);
        sleepTimerOff = view.findViewById(R.id.radiostationfragment_timeroff);
        sleepTimerOff.setBackground(mTheme.buttonBgLeftCheckedSelector(context));
        sleepTimerOff.setTextColor(mTheme.buttonTextCheckedSelector(context));
        // A timer button starts checked when its tag string equals the manager's saved selection
        // as a decimal string; a selection N checks the button tagged with the string of N.
        sleepTimerOff.setChecked(Integer.toString(IceRadioManager.getInstance().currentSleepTimerSelection).equals(sleepTimerOff.getTag()));
        sleepTimerOff.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The off button calls initiateSleepTimer only when a timer already exists. The other
            // buttons call it on every check. Each tag must be a String holding an integer, or the
            // cast or parseInt throws.
            if (isChecked && IceRadioManager.getInstance().sleepTimer != null)
                IceRadioManager.getInstance().initiateSleepTimer(Integer.parseInt((String) buttonView.getTag()));
        });
        RadioButton timer30 = view.findViewById(R.id.radiostationfragment_timer30);
        timer30.setBackground(mTheme.buttonBgStraightCheckedSelector(context));
        timer30.setTextColor(mTheme.buttonTextCheckedSelector(context));
        // Button text comes from IceNumberManager.formatNumber rather than a plain integer string.
        timer30.setText(IceNumberManager.formatNumber(30));
        timer30.setChecked(Integer.toString(IceRadioManager.getInstance().currentSleepTimerSelection).equals(timer30.getTag()));
        timer30.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                IceRadioManager.getInstance().initiateSleepTimer(Integer.parseInt((String) buttonView.getTag()));
        });
        RadioButton timer60 = view.findViewById(R.id.radiostationfragment_timer60);
        timer60.setBackground(mTheme.buttonBgStraightCheckedSelector(context));
        timer60.setTextColor(mTheme.buttonTextCheckedSelector(context));
        timer60.setText(IceNumberManager.formatNumber(60));
        timer60.setChecked(Integer.toString(IceRadioManager.getInstance().currentSleepTimerSelection).equals(timer60.getTag()));
        timer60.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                IceRadioManager.getInstance().initiateSleepTimer(Integer.parseInt((String) buttonView.getTag()));
        });
        RadioButton timer90 = view.findViewById(R.id.radiostationfragment_timer90);
        timer90.setBackground(mTheme.buttonBgRightCheckedSelector(context));
        timer90.setTextColor(mTheme.buttonTextCheckedSelector(context));
        timer90.setText(IceNumberManager.formatNumber(90));
        timer90.setChecked(Integer.toString(IceRadioManager.getInstance().currentSleepTimerSelection).equals(timer90.getTag()));
        timer90.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                IceRadioManager.getInstance().initiateSleepTimer(Integer.parseInt((String) buttonView.getTag()));
        });

        // Overrides the play background set earlier, so a dialog reopened during playback shows
        // the stop button.
        if (!IceRadioManager.getInstance().isPlaying())
            play.setBackground(mTheme.radioPlayButtonSelector(context));
        else
            play.setBackground(mTheme.radioStopButtonSelector(context));
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // Unregistering a receiver that is not registered throws, for example
            // IllegalArgumentException. The catch logs the error and moves on.
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            IceLogger.e(TAG, "error on volume receiver unregistration");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // The receiver resyncs the seek bar on every broadcast with this action string.
            getActivity().registerReceiver(broadcastReceiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
        } catch (Exception e) {
            IceLogger.e(TAG, "error on volume receiver registration");
        }
    }

    /**
     * When playback starts, hides the loading spinner, re-enables play, shows the stop style and
     * refreshes the labels.
     */
    private IceRadioManager.OnRadioStartListener radioStartListener = new IceRadioManager.OnRadioStartListener() {
        @Override
        public void onStart(RadioStation activeStation) {
            getActivity().runOnUiThread(() -> {
                playProgress.setVisibility(View.INVISIBLE);
                play.setEnabled(true);
                play.setBackground(mTheme.radioStopButtonSelector(context));
                onStationChange();
            });
        }
    };

    /**
     * When playback pauses, only the button style returns to play.
     */
    private IceRadioManager.OnRadioPauseListener radioPauseListener = new IceRadioManager.OnRadioPauseListener() {
        @Override
        public void onPause() {
            getActivity().runOnUiThread(() -> play.setBackground(mTheme.radioPlayButtonSelector(context)));
        }
    };

    /**
     * On failure, clears the loading state and returns the button to play so the user can try
     * again.
     */
    private IceRadioManager.OnPlaybackFailedListener playbackFailedListener = new IceRadioManager.OnPlaybackFailedListener() {
        @Override
        public void onPlaybackFailed(RadioStation currentStation) {
            getActivity().runOnUiThread(() -> {
                playProgress.setVisibility(View.INVISIBLE);
                play.setEnabled(true);
                play.setBackground(mTheme.radioPlayButtonSelector(context));
            });
        }
    };

    /**
     * While a station loads, play is disabled and the spinner shows. The labels update at once to
     * the new station.
     */
    private IceRadioManager.OnRadioLoadingListener radioLoadingListener = new IceRadioManager.OnRadioLoadingListener() {
        @Override
        public void loading(RadioStation activeStation) {
            getActivity().runOnUiThread(() -> {
                playProgress.setVisibility(View.VISIBLE);
                play.setEnabled(false);
                onStationChange();
            });
        }
    };

    /**
     * When the sleep timer fires, the button goes back to the play style.
     */
    private IceRadioManager.OnSleepListener sleepListener = new IceRadioManager.OnSleepListener() {
        @Override
        public void onSleep() {
            getActivity().runOnUiThread(() -> play.setBackground(mTheme.radioPlayButtonSelector(context)));
        }
    };

    public void setOnRadioStationDialogFragmentDismissListener(OnRadioStationDialogFragmentDismissListener radioStationDialogFragmentDismissListener) {
        this.radioStationDialogFragmentDismissListener = radioStationDialogFragmentDismissListener;
    }
}
