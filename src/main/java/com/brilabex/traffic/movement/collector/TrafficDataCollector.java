package com.brilabex.traffic.movement.collector;

import android.Manifest;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.brilabex.traffic.CollectorService;
import com.brilabex.traffic.movement.data.FcdEntity;
import com.brilabex.traffic.utils.MissingPermissionException;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collection;

public class TrafficDataCollector {

    /**
     * Least time and distance between two points of one provider.
     */
    private static final long MIN_TIME_IN_MILLIS = 5000;
    private static final float MIN_DISTANCE_IN_METERS = 0;

    private final CollectorService mService;

    public TrafficDataCollector(CollectorService service) {
        mService = service;
    }

    /**
     * Points from the latest provider set, delivered on the main looper. Every provider the service
     * uses (passive, GPS, network) needs fine location: without it the service is told and the
     * stream ends with {@link MissingPermissionException}. The country code is looked up off the
     * main thread, the geocoder may block.
     */
    public Observable<FcdEntity> observeTrafficData(LocationManager locationManager, Observable<Collection<String>> providers) {
        return providers.switchMap(current -> Observable.<Location>create(emitter -> {
            if (!mService.hasPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
                mService.permissionNotGranted(Manifest.permission.ACCESS_FINE_LOCATION);
                emitter.onError(new MissingPermissionException(Manifest.permission.ACCESS_FINE_LOCATION));
                return;
            }
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    emitter.onNext(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            emitter.setCancellable(() -> locationManager.removeUpdates(listener));
            for (String provider : current) {
                locationManager.requestLocationUpdates(provider, MIN_TIME_IN_MILLIS, MIN_DISTANCE_IN_METERS, listener, Looper.getMainLooper());
            }
        })).observeOn(Schedulers.io())
                .map(location -> new FcdEntity(location, mService.getCountryCode(location)));
    }
}
