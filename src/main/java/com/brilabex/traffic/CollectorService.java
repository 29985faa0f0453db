package com.brilabex.traffic;

import android.location.Location;
import android.support.annotation.Nullable;

/**
 * What the collectors ask of the service that runs them.
 */
public interface CollectorService {

    boolean isForeground();

    boolean hasPermissionGranted(String permission);

    /**
     * Tells the service that the collector stopped for want of this permission.
     */
    void permissionNotGranted(String permission);

    @Nullable
    String getCountryCode(Location location);
}
