package com.brilabex.traffic.movement.data;

import android.location.Location;
import android.support.annotation.Nullable;

import com.brilabex.traffic.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One floating car data point.
 */
public class FcdEntity {

    private final double mLatitude;
    private final double mLongitude;
    private final float mAccuracy;
    private final float mSpeed;
    private final float mBearing;
    /**
     * Fix time in seconds of the SDK's epoch.
     */
    private final int mTime;
    @Nullable
    private final String mCountryCode;

    public FcdEntity(Location location, @Nullable String countryCode) {
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
        mAccuracy = location.getAccuracy();
        mSpeed = location.getSpeed();
        mBearing = location.getBearing();
        mTime = Utils.Conversion.unixTimeInMillisToBrilabexTimeInSeconds(location.getTime());
        mCountryCode = countryCode;
    }

    /**
     * The point as the server takes it; no country key when the code is unknown.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("lat", mLatitude)
                .put("lon", mLongitude)
                .put("accuracy", mAccuracy)
                .put("speed", mSpeed)
                .put("bearing", mBearing)
                .put("time", mTime)
                .put("country", mCountryCode);
    }
}
