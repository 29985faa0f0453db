package com.brilabex.traffic.signal.collector;

import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.brilabex.traffic.CollectorService;
import com.brilabex.traffic.signal.data.SignalInfoEntity;

import io.reactivex.Observable;

public class SignalCollector {

    private final CollectorService mService;

    public SignalCollector(CollectorService service) {
        mService = service;
    }

    public Observable<SignalInfoEntity> observeSignalData(LocationManager locationManager, TelephonyManager telephonyManager, ConnectivityManager connectivityManager) {
        throw new UnsupportedOperationException("TODO signal issue");
    }
}
