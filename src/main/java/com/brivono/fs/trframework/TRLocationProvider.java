package com.brivono.fs.trframework;

import android.location.Location;

/**
 * Supplies the phone's location, recorded with each broker session.
 */
public interface TRLocationProvider {
    Location getLocation();
}
