/*
 * Plays a system sound effect through the AudioManager fetched once at construction.
 */
package com.jallelor.sdk.screen;

import android.content.Context;
import android.media.AudioManager;

/**
 * A short sound when the face is ready and when the scan starts.
 */
public class CaptureFeedback {
    public enum Event {
        READY,
        SCANNING
    }

    private final AudioManager audioManager;

    public CaptureFeedback(Context context) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void signal(Event event) {
        // READY plays the key click; every other event, SCANNING included, plays the standard
        // keypress.
        audioManager.playSoundEffect(event == Event.READY
                ? AudioManager.FX_KEY_CLICK : AudioManager.FX_KEYPRESS_STANDARD);
    }
}
