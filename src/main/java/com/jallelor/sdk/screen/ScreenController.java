/*
 * Wraps one Window to switch its keep-screen-on flag and override its brightness. Both changes
 * apply only to that window, not to the system setting.
 */
package com.jallelor.sdk.screen;

import android.view.Window;
import android.view.WindowManager;

/**
 * Keeps the capture screen on and drives its brightness, which lights the face.
 */
public class ScreenController {
    private final Window window;

    public ScreenController(Window window) {
        this.window = window;
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        if (keepScreenOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Off hands the brightness back to the user's setting.
     */
    public void setFullBrightness(boolean fullBrightness) {
        setBrightness(fullBrightness ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL
                : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    /**
     * 0..1, or BRIGHTNESS_OVERRIDE_NONE.
     */
    public void setBrightness(float brightness) {
        // The brightness field takes effect only once the attributes are written back through
        // setAttributes. Changing the returned object alone leaves the screen as it was.
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.screenBrightness = brightness;
        window.setAttributes(attributes);
    }
}
