package com.brilabex.traffic.movement.collector;

import android.location.LocationManager;

import com.brilabex.traffic.CollectorService;
import com.brilabex.traffic.movement.data.FcdEntity;

import io.reactivex.Observable;

import java.util.Collection;

public class TrafficDataCollector {

    private final CollectorService mService;

    public TrafficDataCollector(CollectorService service) {
        mService = service;
    }

    public Observable<FcdEntity> observeTrafficData(LocationManager locationManager, Observable<Collection<String>> providers) {
        throw new UnsupportedOperationException("TODO traffic issue");
    }
}
