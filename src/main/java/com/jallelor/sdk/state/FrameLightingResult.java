/*
 * Verdicts for one frame: ready, no face, distance out of range, too bright, or a head angle out
 * of range.
 */
package com.jallelor.sdk.state;

/**
 * What one analysed frame says about the face.
 */
public enum FrameLightingResult {
    READY,
    NO_FACE,
    TOO_FAR,
    TOO_CLOSE,
    TOO_BRIGHT,
    ROLL_TOO_LOW,
    YAW_TOO_HIGH,
    YAW_TOO_LOW,
    PITCH_TOO_LOW,
    PITCH_TOO_HIGH
}
