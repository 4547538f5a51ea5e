/*
 * Holds the eight formula strings of the lighting model as text, either the built-in set or a set
 * read from a server's JSON. KEYS, DEFAULTS and the getters share one index order, so a position
 * ties a formula's JSON key, its default and its getter together. Each instance owns its own
 * array, and no method changes it after construction.
 */
package com.jallelor.sdk.lighting;

import org.json.JSONObject;

/**
 * The formulas of the lighting model. A session's server may send its own; the defaults work with
 * the readings every camera gives.
 *
 * Variables (see LuxEstimator): "c" smoothed lux, "e" exposure value, "i" sensitivity, "s"
 * smoothed face size (face width over frame width), "z" sensor limit, "p" seconds in the current
 * flash phase, "h(q)" the q-quantile of the face's brightness (0..1).
 */
public class LightingContext {
    /**
     * JSON keys in getter order: KEYS[i] names the formula returned by the i-th getter. Adding or
     * moving a key needs the same change in DEFAULTS and in the getters.
     */
    private static final String[] KEYS = {"formula", "iso", "contrast", "brightness", "sensor_limit",
            "lux", "locked", "unlocked"};
    private static final String[] DEFAULTS = {
            "2.5 * 2 ^ e * 100 / i",   // lux from the exposure
            "v",                       // lux value with the flash
            "s > 0.8 * z",             // face too close
            "s < 0.3",                 // face too far
            "h(0.5) > 0.95",           // face too bright
            "c",                       // lux reported
            "p > 1",                   // flash phase long enough to capture
            "p > 0.5"                  // flash phase long enough to unlock
    };

    private final String[] formulas;

    private LightingContext(String[] formulas) {
        this.formulas = formulas;
    }

    public static LightingContext defaultContext() {
        // A copy, so no context shares or can reach the static DEFAULTS array.
        return new LightingContext(DEFAULTS.clone());
    }

    /**
     * The formulas a server sends, by key; a key it leaves out keeps its default.
     */
    public static LightingContext fromJson(JSONObject json) {
        String[] formulas = DEFAULTS.clone();
        for (int i = 0; i < KEYS.length; i++) {
            // Each key the server sends replaces its slot, and a missing key keeps the default.
            // For example, {"lux": "c * 2"} changes only formulas[5].
            formulas[i] = json.optString(KEYS[i], formulas[i]);
        }
        return new LightingContext(formulas);
    }

    public String getFormula() { return formulas[0]; }
    public String getIsoFormula() { return formulas[1]; }
    public String getContrastFormula() { return formulas[2]; }
    public String getBrightnessFormula() { return formulas[3]; }
    public String getSensorLimitFormula() { return formulas[4]; }
    public String getLuxFormula() { return formulas[5]; }
    public String getLockedFormula() { return formulas[6]; }
    public String getUnlockedFormula() { return formulas[7]; }
}
