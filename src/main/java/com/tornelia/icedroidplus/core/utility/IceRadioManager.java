/*
 * Keeps one shared media player for the radio. startRadio releases any previous MediaPlayer,
 * creates a new one and prepares it asynchronously. The prepared and error callbacks first check
 * that their player is still the current one, so callbacks from a replaced stream are ignored.
 * playOrPauseRadio toggles the current player or starts the last chosen station again, and the
 * sleep timer posts a delayed pause to the main thread. Most state changes happen under the
 * instance lock and their listeners are notified after it is released, from copy-on-write lists.
 */
package com.tornelia.icedroidplus.core.utility;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.tornelia.icedroidplus.core.domain.Radio;
import com.tornelia.icedroidplus.core.domain.RadioCountry;
import com.tornelia.icedroidplus.core.domain.RadioGenre;
import com.tornelia.icedroidplus.core.domain.RadioStation;
import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The in-room radio: the stations the property offers, what the guest chose in the radio dialog,
 * the stream played through Android's media player, and the sleep timer. One instance for the app,
 * so playback goes on while the dialog is closed.
 */
public class IceRadioManager {
    public static final String TAG = "IceRadioManager";
    public static final String URL = "WSRadioService.asmx/getRadio";

    public interface OnPlaybackFailedListener {
        void onPlaybackFailed(RadioStation currentStation);
    }

    public interface OnRadioLoadingListener {
        void loading(RadioStation activeStation);
    }

    public interface OnRadioPauseListener {
        void onPause();
    }

    public interface OnRadioStartListener {
        void onStart(RadioStation activeStation);
    }

    public interface OnSleepListener {
        void onSleep();
    }

    private static IceRadioManager instance;

    public Radio radio;
    public RadioCountry currentCountry;
    public RadioGenre currentGenre;
    public RadioStation currentStation;
    public int currentCountrySelection;
    public int currentGenreSelection;
    public int currentStationSelection;
    /** Minutes of the running sleep timer, 0 when off. */
    public int currentSleepTimerSelection;
    public boolean filteringByGenre = true;
    /** The pending stop of the sleep timer, null when no timer runs. */
    public Runnable sleepTimer;

    /**
     * Bound to the main looper, so the sleep timer fires on the main thread whichever thread
     * started it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A new player for every stream; null when nothing is loaded or after a failure.
     */
    private MediaPlayer mediaPlayer;
    /**
     * True only once the current player has finished preparing. MediaPlayer's start, pause and
     * isPlaying are valid only after that, so every use checks it.
     */
    private boolean prepared;

    /**
     * Copy-on-write, so a listener can remove itself inside its callback without disturbing the
     * loop that is calling it.
     */
    private final List<OnPlaybackFailedListener> playbackFailedListeners = new CopyOnWriteArrayList<>();
    private final List<OnRadioLoadingListener> loadingListeners = new CopyOnWriteArrayList<>();
    private final List<OnRadioPauseListener> pauseListeners = new CopyOnWriteArrayList<>();
    private final List<OnRadioStartListener> startListeners = new CopyOnWriteArrayList<>();
    private final List<OnSleepListener> sleepListeners = new CopyOnWriteArrayList<>();

    public static synchronized IceRadioManager getInstance() {
        // Synchronized, so two first calls from different threads cannot create two instances.
        if (instance == null) instance = new IceRadioManager();
        return instance;
    }

    /**
     * Loads the property's stations (by genre and by country) from ICS; a failed call leaves both
     * lists empty. The radio dialog keeps them in {@link #radio} when it shows them.
     */
    public Radio loadRadio() {
        String body = new JSONBuilder().addField("deviceId", GlobalSettings.getInstance().deviceId).toString();
        ServiceResponse response = Utility.post(GlobalSettings.getInstance().icsUrl + URL, body);
        // A failed call yields an empty Radio; lists still null after either path are set to empty
        // ones, so callers can always iterate them.
        Radio loaded = response.success() ? Radio.parseJson(response.mResponse) : new Radio();
        if (!response.success()) IceLogger.e(TAG, "Radio stations not loaded: " + response.mError);
        if (loaded.genres == null) loaded.genres = new ArrayList<>();
        if (loaded.countries == null) loaded.countries = new ArrayList<>();
        return loaded;
    }

    /**
     * Starts streaming the station; the listeners hear when it loads, starts or fails. Returns false
     * when the station cannot be opened at all.
     */
    public synchronized boolean startRadio(RadioStation station) {
        // Rejected before any state changes, so an unusable station leaves the current stream
        // playing.
        if (station == null || Utility.isStringNullOrEmpty(station.url)) return false;
        // Recorded even if opening fails later, so playOrPauseRadio tries this station again.
        currentStation = station;
        // The old player is released before the new one is created, so at most one stream plays.
        releasePlayer();
        // Unlike the other notifications, loading listeners run while the instance lock is held,
        // because this whole method is synchronized.
        for (OnRadioLoadingListener listener : loadingListeners) listener.loading(station);

        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        // Runs once preparation finishes. The identity check drops the callback when a later
        // startRadio or a failure has replaced or released this player in the meantime.
        player.setOnPreparedListener(mp -> {
            synchronized (IceRadioManager.this) {
                if (mp != mediaPlayer) return;
                prepared = true;
                mp.start();
            }
            // Start listeners are told outside the lock.
            for (OnRadioStartListener listener : startListeners) listener.onStart(station);
        });
        // Returning true tells MediaPlayer the error is handled, so it does not go on to call a
        // completion listener.
        player.setOnErrorListener((mp, what, extra) -> {
            IceLogger.e(TAG, "Stream of " + station.name + " failed: " + what + "/" + extra);
            synchronized (IceRadioManager.this) {
                if (mp != mediaPlayer) return true;
                releasePlayer();
            }
            for (OnPlaybackFailedListener listener : playbackFailedListeners) listener.onPlaybackFailed(station);
            return true;
        });
        try {
            player.setDataSource(station.url);
            // prepareAsync returns at once and the outcome arrives through the two listeners
            // above, so true here only means the stream could be opened.
            player.prepareAsync();
            return true;
        } catch (Exception e) {
            IceLogger.e(TAG, "Stream of " + station.name + " cannot be opened", e);
            releasePlayer();
            for (OnPlaybackFailedListener listener : playbackFailedListeners) listener.onPlaybackFailed(station);
            return false;
        }
    }

    /** Pauses a playing stream, resumes a paused one, or starts the chosen station. */
    public void playOrPauseRadio() {
        RadioStation toStart = null;
        boolean paused = false, resumed = false;
        // Decides under the lock, then runs notifications and any restart after releasing it, so
        // listeners run without the lock held.
        synchronized (this) {
            if (isPlaying()) {
                mediaPlayer.pause();
                paused = true;
            } else if (mediaPlayer != null && prepared) {
                mediaPlayer.start();
                resumed = true;
            } else if (mediaPlayer == null) {
                // Null when no station was ever chosen; the call then does nothing.
                toStart = currentStation;
            }
        }
        if (paused) for (OnRadioPauseListener listener : pauseListeners) listener.onPause();
        if (resumed) for (OnRadioStartListener listener : startListeners) listener.onStart(currentStation);
        if (toStart != null) startRadio(toStart);
    }

    public synchronized boolean isPlaying() {
        // prepared is checked before asking the player, since isPlaying is only meaningful once
        // preparation has finished.
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    /** Stops the radio after the given minutes; 0 turns the timer off. */
    public synchronized void initiateSleepTimer(int minutes) {
        // Any earlier timer is cancelled first, so only one stop is ever pending.
        if (sleepTimer != null) handler.removeCallbacks(sleepTimer);
        sleepTimer = null;
        // Set even for 0, so the selection reads 0 once the timer is turned off.
        currentSleepTimerSelection = minutes;
        // Negative values also just turn the timer off.
        if (minutes <= 0) return;
        sleepTimer = () -> {
            synchronized (IceRadioManager.this) {
                sleepTimer = null;
                currentSleepTimerSelection = 0;
                // Pauses rather than releases, so playOrPauseRadio can resume the same stream.
                if (isPlaying()) mediaPlayer.pause();
            }
            for (OnSleepListener listener : sleepListeners) listener.onSleep();
        };
        // Converts minutes to milliseconds in long arithmetic: 30 minutes gives 1,800,000 ms.
        handler.postDelayed(sleepTimer, minutes * 60_000L);
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Reset even when there is no player, so a new player never inherits the previous one's
        // prepared state.
        prepared = false;
    }

    /**
     * No duplicate check: a listener added twice is called twice and has to be removed twice.
     */
    public void setOnPlaybackFailedListener(OnPlaybackFailedListener listener) {
        playbackFailedListeners.add(listener);
    }

    public void removeOnPlaybackFailedListener(OnPlaybackFailedListener listener) {
        playbackFailedListeners.remove(listener);
    }

    public void setOnRadioLoadingListener(OnRadioLoadingListener listener) {
        loadingListeners.add(listener);
    }

    public void removeOnRadioLoadingListener(OnRadioLoadingListener listener) {
        loadingListeners.remove(listener);
    }

    public void setOnRadioPauseListener(OnRadioPauseListener listener) {
        pauseListeners.add(listener);
    }

    public void removeOnRadioPauseListener(OnRadioPauseListener listener) {
        pauseListeners.remove(listener);
    }

    public void setOnRadioStartListener(OnRadioStartListener listener) {
        startListeners.add(listener);
    }

    public void removeOnRadioStartListener(OnRadioStartListener listener) {
        startListeners.remove(listener);
    }

    public void setOnSleepListener(OnSleepListener listener) {
        sleepListeners.add(listener);
    }

    public void removeOnSleepListener(OnSleepListener listener) {
        sleepListeners.remove(listener);
    }
}
