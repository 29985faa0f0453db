package com.brilabex.traffic.signal.collector;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.brilabex.traffic.CollectorService;
import com.brilabex.traffic.signal.data.DataNetworkState;
import com.brilabex.traffic.signal.data.NetworkMeasurement;
import com.brilabex.traffic.signal.data.PhoneState;
import com.brilabex.traffic.signal.data.SignalInfoEntity;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SignalCollector {

    private static final long SIGNAL_INFO_INTERVAL_IN_SECONDS = 60;

    private final CollectorService mService;

    public SignalCollector(CollectorService service) {
        mService = service;
    }

    /**
     * Emits a SignalInfoEntity every interval, with the phone state kept from the telephony
     * callbacks and the throughput measurements gathered since the previous one.
     */
    public Observable<SignalInfoEntity> observeSignalData(LocationManager locationManager, TelephonyManager telephonyManager, ConnectivityManager connectivityManager) {
        final PhoneState phoneState = new PhoneState();
        final List<NetworkMeasurement> measurements = new ArrayList<>();
        Observable<SignalInfoEntity> gathering = Observable.merge(
                observePhoneState(telephonyManager, phoneState),
                ThroughputCollector.observeThroughput(telephonyManager, connectivityManager, locationManager)
                        .doOnNext(measurement -> {
                            synchronized (measurements) {
                                measurements.add(measurement);
                            }
                        }))
                .ignoreElements()
                .toObservable();
        Observable<SignalInfoEntity> entities = Observable.interval(SIGNAL_INFO_INTERVAL_IN_SECONDS, TimeUnit.SECONDS)
                .map(tick -> createEntity(locationManager, telephonyManager, connectivityManager, phoneState, measurements));
        return Observable.merge(gathering, entities);
    }

    /**
     * Keeps the phone state from the callbacks of a listener made on the main looper, which the
     * listener needs; disposing stops the callbacks.
     */
    private static Observable<Object> observePhoneState(TelephonyManager telephonyManager, PhoneState phoneState) {
        return Observable.create(emitter -> {
            final Handler handler = new Handler(Looper.getMainLooper());
            final PhoneStateListener[] listener = new PhoneStateListener[1];
            handler.post(() -> {
                listener[0] = new PhoneStateListener() {
                    @Override
                    public void onServiceStateChanged(ServiceState serviceState) {
                        synchronized (phoneState) {
                            phoneState.setServiceState(serviceState.getState());
                        }
                    }

                    @Override
                    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                        synchronized (phoneState) {
                            phoneState.setSignalStrengths(signalStrength);
                        }
                    }
                };
                telephonyManager.listen(listener[0], PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            });
            emitter.setCancellable(() -> handler.post(() -> telephonyManager.listen(listener[0], PhoneStateListener.LISTEN_NONE)));
        });
    }

    @SuppressLint("MissingPermission")
    private SignalInfoEntity createEntity(LocationManager locationManager, TelephonyManager telephonyManager, ConnectivityManager connectivityManager,
                                          PhoneState phoneState, List<NetworkMeasurement> measurements) {
        Location location = mService.hasPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)
                ? locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER) : null;
        String countryCode = location != null ? mService.getCountryCode(location) : null;
        List<NetworkMeasurement> gathered;
        synchronized (measurements) {
            gathered = new ArrayList<>(measurements);
            measurements.clear();
        }
        // the service that runs the collectors is a Context
        DataNetworkState networkState = new DataNetworkState(((Context) mService).getContentResolver(), telephonyManager, connectivityManager, location,
                mService.hasPermissionGranted(Manifest.permission.ACCESS_NETWORK_STATE));
        SignalInfoEntity entity = new SignalInfoEntity(telephonyManager, mService.hasPermissionGranted(Manifest.permission.READ_PHONE_STATE), countryCode, location);
        synchronized (phoneState) {
            networkState.setPhoneState(phoneState);
            entity.setPhoneState(phoneState);
        }
        return entity.setDataNetworkStateReading(Collections.singletonList(networkState))
                .applyNetworkMeasurement(gathered);
    }
}
