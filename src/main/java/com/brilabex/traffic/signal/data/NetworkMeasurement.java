/*
 * Holds one immutable throughput sample: upload and download rates, the network type, an optional
 * last known location and a timestamp. ThroughputCollector builds one for each reading it emits.
 */
package com.brilabex.traffic.signal.data;

import android.location.Location;
import android.support.annotation.Nullable;

import com.brilabex.traffic.utils.Utils;

@SuppressWarnings("unused")
public class NetworkMeasurement {

    private final float mThroughputUp;
    private final float mThroughputDown;
    private final int mTimeStamp;
    private final int mNetworkType;
    @Nullable
    private final Location mLocation;

    /**
     * Download comes before upload in the parameter list. The timestamp is taken from the wall
     * clock at construction through Utils.Conversion.
     */
    public NetworkMeasurement(float throughputDown, float throughputUp, @Nullable Location location, int networkType) {
        mLocation = location;
        mNetworkType = networkType;
        mTimeStamp = Utils.Conversion.unixTimeInMillisToBrilabexTimeInSeconds(System.currentTimeMillis());
        mThroughputUp = throughputUp;
        mThroughputDown = throughputDown;
    }

    public float getThroughputUp() {
        return mThroughputUp;
    }

    public float getThroughputDown() {
        return mThroughputDown;
    }

    public int getTimeStamp() {
        return mTimeStamp;
    }

    public int getNetworkType() {
        return mNetworkType;
    }

    @Nullable
    public Location getLocation() {
        return mLocation;
    }

}
