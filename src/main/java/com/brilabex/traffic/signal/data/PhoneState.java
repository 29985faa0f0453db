/*
 * Stores the latest service state and a set of signal readings in a SparseIntArray keyed by fixed
 * integers. The service state starts as STATE_POWER_OFF until it is set. DataNetworkState reads
 * the service state through the package-private getter.
 */
package com.brilabex.traffic.signal.data;

import android.os.Build;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.util.SparseIntArray;

@SuppressWarnings("unused")
public class PhoneState {
    private int mServiceState = ServiceState.STATE_POWER_OFF;
    private final SparseIntArray mSignalStrengths = new SparseIntArray(8);

    public void setServiceState(int state) {
        mServiceState = state;
    }

    public void setSignalStrengths(SignalStrength strength) {
        // Clearing first means a level from an earlier call cannot survive when getLevel fails or
        // the API level is below 23.
        mSignalStrengths.clear();

        mSignalStrengths.put(20, strength.getCdmaDbm());
        mSignalStrengths.put(21, strength.getCdmaEcio());
        mSignalStrengths.put(22, strength.getEvdoDbm());
        mSignalStrengths.put(23, strength.getEvdoEcio());
        mSignalStrengths.put(24, strength.getEvdoSnr());
        mSignalStrengths.put(25, strength.getGsmBitErrorRate());
        mSignalStrengths.put(26, strength.getGsmSignalStrength());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // getLevel() may throw on some implementations; the level is then left out
            try {
                mSignalStrengths.put(10, strength.getLevel());
            } catch (ArrayIndexOutOfBoundsException ignored) {
            } catch (SecurityException ignored) {
            }
        }
    }

    int getServiceState() {
        return mServiceState;
    }

    /**
     * Returns a copy, so callers cannot change the stored readings.
     */
    SparseIntArray getSignalStrengths() {
        return mSignalStrengths.clone();
    }

}
