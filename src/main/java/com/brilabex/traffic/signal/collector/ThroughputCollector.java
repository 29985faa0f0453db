/*
 * Samples the mobile byte counters in a polling loop and emits throughput readings as
 * NetworkMeasurement items on an RxJava Observable. Each subscription creates its own collector
 * inside create, and that collector's loop blocks the subscribing thread, so subscribeOn gives
 * every subscriber a new thread. Disposing the subscription sets a volatile flag that the loop
 * checks once per round; the loop then ends and calls onComplete. A round sleeps 100 ms while a
 * measurement is being built, and one minute after an emission or while mobile data is off.
 */
package com.brilabex.traffic.signal.collector;

import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;

import com.brilabex.traffic.signal.data.NetworkMeasurement;
import com.brilabex.traffic.utils.Utils;

import io.reactivex.Emitter;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

class ThroughputCollector {

	private static final long THROUGHPUT_MEASUREMENT_INTERVAL_IN_MILLISECONDS = 100;
	private static final long THROUGHPUT_IDLE_INTERVAL_IN_MILLISECONDS = TimeUnit.MINUTES.toMillis(1);
	/**
	 * The disposal action writes this flag on another thread and the loop reads it, hence
	 * volatile. A stop request only takes effect after the current sleep ends, so it can lag by up
	 * to one minute.
	 */
	private volatile boolean mStopTpMeasurements;

	static Observable<NetworkMeasurement> observeThroughput(@NonNull final TelephonyManager telephonyManager, @NonNull final ConnectivityManager connectivityManager, @NonNull final LocationManager locationManager) {
		return Observable.<NetworkMeasurement>create(emitter -> {
			final ThroughputCollector collector = new ThroughputCollector();
			emitter.setDisposable(Disposables.fromAction(collector::stopTpMeasurements));
			collector.startTpMeasurements(emitter, telephonyManager, connectivityManager, locationManager);
		})
				.subscribeOn(Schedulers.newThread());
	}

	private ThroughputCollector() {
	}

	private void stopTpMeasurements() {
		mStopTpMeasurements = true;
	}

	private void startTpMeasurements(@NonNull final Emitter<NetworkMeasurement> emitter,
									 @NonNull final TelephonyManager telephonyManager,
									 @NonNull final ConnectivityManager connectivityManager,
									 @NonNull final LocationManager locationManager
	) {
		mStopTpMeasurements = false;
		long lastTxBytes = 0;
		long lastRxBytes = 0;
		long lastTpTime = 0;
		// NETWORK_TYPE_UNKNOWN also marks that no baseline exists yet. If the telephony type
		// itself reads as unknown, every active round stays in the baseline branch and nothing is
		// emitted.
		int lastNetworkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
		while (!mStopTpMeasurements){
			final int currentNetworkType = telephonyManager.getNetworkType();
			final long currentTpTime = SystemClock.elapsedRealtime();
			final long currentTxBytes = TrafficStats.getMobileTxBytes();
			final long currentRxBytes = TrafficStats.getMobileRxBytes();
			final long interval;
			if (Utils.Network.isMobileDataActive(connectivityManager)) {
				if (lastNetworkType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
					// no previous sample to compare with yet: only record the baseline
					interval = THROUGHPUT_MEASUREMENT_INTERVAL_IN_MILLISECONDS;
					lastNetworkType = currentNetworkType;
				} else if (lastNetworkType != currentNetworkType) {
					// ignore measurements spanning a network type change
					interval = THROUGHPUT_MEASUREMENT_INTERVAL_IN_MILLISECONDS;
					lastNetworkType = currentNetworkType;
				} else {
					// Bytes per millisecond times 8 gives bits per millisecond, which equals
					// kbit/s. For example, 1000 bytes sent over 100 ms gives 8 * 10 = 80.
					final float throughputUp = 8 * ((float) (currentTxBytes - lastTxBytes) / (currentTpTime - lastTpTime));
					final float throughputDown = 8 * ((float) (currentRxBytes - lastRxBytes) / (currentTpTime - lastTpTime));
					float validatedThroughputUp = Utils.Network.getValidatedThroughputUp(currentNetworkType, throughputUp);
					float validatedThroughputDown = Utils.Network.getValidatedThroughputDown(currentNetworkType, throughputDown);

					if (validatedThroughputUp > 0 || validatedThroughputDown > 0) {
						//send the data
						emitter.onNext(new NetworkMeasurement(validatedThroughputDown, validatedThroughputUp, locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER), currentNetworkType));
                        // we got a non-zero measurement -> reset so the next round starts with a fresh baseline
						lastNetworkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
						interval = THROUGHPUT_IDLE_INTERVAL_IN_MILLISECONDS;
					} else {
						interval = THROUGHPUT_MEASUREMENT_INTERVAL_IN_MILLISECONDS;
                        // keeping last type: the data just didn't change in the last sample,
                        // so the next sample is compared against this one
						lastNetworkType = currentNetworkType;
					}
				}
			} else {
                // mobile data is not active: poll rarely to lower the power consumption on this thread
				interval = THROUGHPUT_IDLE_INTERVAL_IN_MILLISECONDS;
			}
			// Every branch refreshes the counters and the time, so the next delta covers only the
			// last sleep interval.
			lastTxBytes = currentTxBytes;
			lastRxBytes = currentRxBytes;
			lastTpTime = currentTpTime;
			SystemClock.sleep(interval);
		}
		emitter.onComplete();
	}
}
