package com.brilabex.traffic.movement.data;

import android.location.Location;
import android.support.annotation.Nullable;

/**
 * One floating car data point.
 */
public class FcdEntity {

    public FcdEntity(Location location, @Nullable String countryCode) {
        throw new UnsupportedOperationException("TODO traffic issue");
    }
}
