package com.jallelor.sdk.cameray;

/**
 * Screen or sensor orientation in steps of 90 degrees.
 */
public enum Orientation {
    PORTRAIT(0),
    LANDSCAPE(90),
    REVERSE_PORTRAIT(180),
    REVERSE_LANDSCAPE(270);

    private final int degrees;

    Orientation(int degrees) {
        this.degrees = degrees;
    }

    public int getDegrees() {
        return degrees;
    }

    public boolean isPortrait() {
        return this == PORTRAIT || this == REVERSE_PORTRAIT;
    }

    /**
     * Any multiple of 90, negative or above 360 included; other values throw.
     */
    public static Orientation findByDegrees(int degrees) {
        int normalised = ((degrees % 360) + 360) % 360;
        for (Orientation orientation : values()) {
            if (orientation.degrees == normalised) {
                return orientation;
            }
        }
        throw new IllegalArgumentException("No orientation for " + degrees + " degrees");
    }
}
