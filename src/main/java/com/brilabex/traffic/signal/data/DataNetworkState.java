/*
 * Captures a one-time snapshot of device connectivity when constructed. It records the airplane,
 * mobile data and data roaming settings, the first registered cell and its signal in dBm, the
 * telephony operator, network type and SIM state, and details of the active connection. Almost
 * every field is final and filled in the constructor. Only the phone service state and the latency
 * reading change afterwards, through the chaining setters setPhoneState and setLatencyReading.
 * Settings come from Settings.Global from API 17 on and from Settings.System before that, and cell
 * details are read only on the newer path.
 */
package com.brilabex.traffic.signal.data;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import com.brilabex.traffic.utils.Utils;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("unused")
public class DataNetworkState {

    /**
     * This is set once from the wall clock through Utils.Conversion, so it marks construction
     * time, not the time setPhoneState or setLatencyReading are called.
     */
    private final int mTimeStamp;

    private final boolean mIsAirplaneOn;
    private final boolean mIsMobileDataEnabled;
    private final boolean mIsRoamingDataEnabled;

    private final boolean mIsCellRegistered;
    private final int mRegisteredCellSignalStrength;
    private final String mNetworkOperatorName;
    private final int mPrimaryCellNetworkType;
    private final int mSimState;

    private final boolean mIsConnected;
    private final String mNetworkDetailedState;
    private final String mNetworkExtraInfo;
    private final int mNetworkType;
    private final boolean mIsRoaming;
    private final boolean mIsMobileType;
    private final boolean mIsWifiType;

    /**
     * This object owns the reading. setLatencyReading copies values into it rather than replacing
     * it, while getLatencyReading hands out this same instance, so changes made through the getter
     * show up here.
     */
    @NonNull
    private final LatencyReading mLatencyReading;
    /**
     * This is the only non-final field; it holds 0 until setPhoneState is called.
     */
    private int mPhoneState;
    @Nullable
    private final Location mLocation;

    @SuppressLint("HardwareIds")
    public DataNetworkState(final ContentResolver contentResolver,
                            @NonNull final TelephonyManager telephonyManager,
                            @NonNull final ConnectivityManager connectivityManager,
                            @Nullable final Location location,
                            boolean hasAccessNetworkStatePermission) {
        //primary parameters
        mTimeStamp = Utils.Conversion.unixTimeInMillisToBrilabexTimeInSeconds(System.currentTimeMillis());
        mLocation = location;
        mLatencyReading = new LatencyReading();

        //currently registered cells
        boolean cellRegistered = false;
        // Integer.MAX_VALUE stays when no cell is registered, when running below API 17, or when
        // the registered cell is WCDMA below API 18 or another type not checked here.
        int cellStrength = Integer.MAX_VALUE;

        //basic needed info
        //------------------------------------------------------------------------------------------
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mIsAirplaneOn = Settings.Global.getInt(contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
            // The mobile data flag is read by its raw key name. As with the other two flags, a
            // missing setting counts as off through the default 0.
            mIsMobileDataEnabled = Settings.Global.getInt(contentResolver, "mobile_data", 0) != 0;
            mIsRoamingDataEnabled = Settings.Global.getInt(contentResolver, Settings.Global.DATA_ROAMING, 0) != 0;

            //cell
            for (final CellInfo cellInfo : checkNull(telephonyManager.getAllCellInfo())) {
                // Only the first registered cell in list order is used. The break stops the scan
                // even when that cell's type matched none of the branches.
                if (cellInfo.isRegistered()) {
                    cellRegistered = true;
                    //TODO what about secondary cells? multiSIMs?
                    if (cellInfo instanceof CellInfoGsm) {
                        cellStrength = ((CellInfoGsm)cellInfo).getCellSignalStrength().getDbm();
                    } else if (cellInfo instanceof CellInfoCdma) {
                        cellStrength = ((CellInfoCdma)cellInfo).getCellSignalStrength().getDbm();
                    } else if (cellInfo instanceof CellInfoLte) {
                        cellStrength = ((CellInfoLte)cellInfo).getCellSignalStrength().getDbm();
                    } else if (cellInfo instanceof CellInfoWcdma && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        cellStrength = ((CellInfoWcdma)cellInfo).getCellSignalStrength().getDbm();
                    }
                    break;
                }
            }
        } else {
            //noinspection deprecation
            mIsAirplaneOn = Settings.System.getInt(contentResolver, Settings.System.AIRPLANE_MODE_ON, 0) != 0;
            mIsMobileDataEnabled = Settings.System.getInt(contentResolver, "mobile_data", 0) != 0;
            mIsRoamingDataEnabled = Settings.System.getInt(contentResolver, "data_roaming", 0) != 0;
        }

        mIsCellRegistered = cellRegistered;
        mRegisteredCellSignalStrength = cellStrength;
        mNetworkOperatorName = telephonyManager.getNetworkOperatorName();
        mPrimaryCellNetworkType = telephonyManager.getNetworkType();
        mSimState = telephonyManager.getSimState();


        //more advanced stuff which may require additional permissions
        //------------------------------------------------------------------------------------------
        NetworkInfo connection;
        //TODO to have really useful data we should provide an interface to get info from different providers. also affects complex stuff like active/default/current/selected etc. networks
        if (hasAccessNetworkStatePermission && (connection = connectivityManager.getActiveNetworkInfo()) != null) {
            //connectivity
            mNetworkDetailedState = connection.getDetailedState().name();
            mNetworkExtraInfo = connection.getExtraInfo();
            mNetworkType = connection.getType();
            mIsConnected = connection.isConnected();
            mIsRoaming = connection.isRoaming();
        } else {
            // Without the permission flag or an active network, placeholders are stored. -1
            // matches neither TYPE_MOBILE nor TYPE_WIFI, so both type flags below end up false.
            mNetworkDetailedState = "N/A";
            mNetworkExtraInfo = "N/A";
            mNetworkType = -1;
            mIsConnected = false;
            mIsRoaming = false;
        }
        // This is derived from the stored type after both branches, so the no-connection case
        // needs no separate handling.
        mIsMobileType = mNetworkType == ConnectivityManager.TYPE_MOBILE;
        mIsWifiType = mNetworkType == ConnectivityManager.TYPE_WIFI;

    }

    /**
     * Lets the cell loop treat a null result from getAllCellInfo as no cells, so the loop runs
     * zero times instead of failing.
     */
    private static <T> List<T> checkNull(List<T> list) {
        return list == null ? Collections.<T>emptyList() : list;
    }

    /**
     * Keeps only the service state from the given PhoneState; its signal strengths are not stored.
     * Returns this for chaining.
     */
    public DataNetworkState setPhoneState(PhoneState state) {
        mPhoneState = state.getServiceState();
        return this;
    }

    /**
     * Copies the measured latency and the process output into the owned reading, so later changes
     * to the argument do not affect this state.
     */
    public DataNetworkState setLatencyReading(@NonNull LatencyReading latencyReading) {
        mLatencyReading.copy(latencyReading);
        return this;
    }

    public int getTimeStamp() {
        return mTimeStamp;
    }

    public boolean isAirplaneOn() {
        return mIsAirplaneOn;
    }

    public boolean isMobileDataEnabled() {
        return mIsMobileDataEnabled;
    }

    public boolean isRoamingDataEnabled() {
        return mIsRoamingDataEnabled;
    }

    public boolean isCellRegistered() {
        return mIsCellRegistered;
    }

    public int getRegisteredCellSignalStrength() {
        return mRegisteredCellSignalStrength;
    }

    public String getNetworkOperatorName() {
        return mNetworkOperatorName;
    }

    public int getPrimaryCellNetworkType() {
        return mPrimaryCellNetworkType;
    }

    public int getSimState() {
        return mSimState;
    }

    public String getNetworkDetailedState() {
        return mNetworkDetailedState;
    }

    public String getNetworkExtraInfo() {
        return mNetworkExtraInfo;
    }

    public int getNetworkType() {
        return mNetworkType;
    }

    public boolean isMobileType() {
        return mIsMobileType;
    }

    public boolean isWifiType() {
        return mIsWifiType;
    }

    public boolean isConnected() {
        return mIsConnected;
    }

    public boolean isRoaming() {
        return mIsRoaming;
    }

    public int getPhoneState() {
        return mPhoneState;
    }

    @NonNull
    public LatencyReading getLatencyReading() {
        return mLatencyReading;
    }

    @Nullable
    public Location getLocation() {
        return mLocation;
    }

    public static class LatencyReading {

        /**
         * -1 marks a reading without a measured latency. A new reading starts at this value, so
         * isError is true until measuredLatency is set.
         */
        private static final float ERROR_VALUE = -1;
        public float measuredLatency = ERROR_VALUE;
        public String processOutput = "";

        public LatencyReading() {
        }

        public boolean isError() {
            return measuredLatency == ERROR_VALUE;
        }

        /**
         * This is private, yet the enclosing DataNetworkState can call it because a nested class
         * shares private access with its outer class.
         */
        private void copy(final LatencyReading other) {
            this.measuredLatency = other.measuredLatency;
            this.processOutput = other.processOutput;
        }

    }

}
