/*
 * Enumerates states describing a detected face's distance, movement, framing and angle.
 */
package com.norrilin.acuantfacecapture.model;

public enum FaceDetailState {
    NONE,
    FACE_TOO_FAR,
    FACE_TOO_CLOSE,
    FACE_GOOD_DISTANCE,
    FACE_MOVED,
    FACE_NOT_IN_FRAME,
    FACE_ANGLE_TOO_SKEWED
}
