/*
 * An immutable options object made through the nested builder: the private constructor only takes
 * the builder's values. Serializable lets it travel as an intent extra, which
 * NorrilinCameraActivity reads back.
 */
package com.norrilin.acuantcamera.camera;

import java.io.Serializable;

/**
 * How the document camera behaves: allowBox shows the framing box, autoCapture takes the first
 * frame the camera delivers instead of waiting for the capture button.
 */
public class NorrilinCameraOptions implements Serializable {
    private final boolean allowBox;
    private final boolean autoCapture;

    private NorrilinCameraOptions(boolean allowBox, boolean autoCapture) {
        this.allowBox = allowBox;
        this.autoCapture = autoCapture;
    }

    public boolean getAllowBox() {
        return allowBox;
    }

    public boolean getAutoCapture() {
        return autoCapture;
    }

    public static class DocumentCameraOptionsBuilder {
        /**
         * Both default to true, so build() with no setters gives the framing box and auto capture.
         */
        private boolean allowBox = true;
        private boolean autoCapture = true;

        public DocumentCameraOptionsBuilder setAllowBox(boolean allowBox) {
            this.allowBox = allowBox;
            return this;
        }

        public DocumentCameraOptionsBuilder setAutoCapture(boolean autoCapture) {
            this.autoCapture = autoCapture;
            return this;
        }

        /**
         * Copies the current values, so later setter calls do not change an options object already
         * built.
         */
        public NorrilinCameraOptions build() {
            return new NorrilinCameraOptions(allowBox, autoCapture);
        }
    }
}
