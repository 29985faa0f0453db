package com.brilabex.traffic.utils;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static android.telephony.TelephonyManager.*;
import static com.brilabex.traffic.utils.Utils.Network.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilsNetworkTest {

    @Test
    public void networkTypesMapToCellTypes() {
        assertEquals(1, getCellType(NETWORK_TYPE_EDGE));
        assertEquals(2, getCellType(NETWORK_TYPE_HSPAP));
        assertEquals(3, getCellType(NETWORK_TYPE_LTE));
        assertEquals(0, getCellType(NETWORK_TYPE_CDMA));
    }

    @Test
    public void throughputIsKeptOnlyAboveZeroAndWithinTheNetworkTypesPeak() {
        assertEquals(300f, getValidatedThroughputDown(NETWORK_TYPE_UMTS, 300f), 0);
        assertEquals(0f, getValidatedThroughputDown(NETWORK_TYPE_UMTS, 500f), 0);
        // HSDPA downloads far faster than it uploads
        assertEquals(1000f, getValidatedThroughputDown(NETWORK_TYPE_HSDPA, 1000f), 0);
        assertEquals(0f, getValidatedThroughputUp(NETWORK_TYPE_HSDPA, 1000f), 0);
        assertEquals(0f, getValidatedThroughputUp(NETWORK_TYPE_LTE, -5f), 0);
        // a rate over no elapsed time
        assertEquals(0f, getValidatedThroughputDown(NETWORK_TYPE_LTE, Float.NaN), 0);
        assertEquals(0f, getValidatedThroughputDown(NETWORK_TYPE_UNKNOWN, 10f), 0);
    }

    @Test
    public void mobileDataIsActiveOnlyOnAConnectedMobileNetwork() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager shadow = shadowOf(manager);
        shadow.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, TYPE_MOBILE, 0, true, State.CONNECTED));
        assertTrue(isMobileDataActive(manager));
        shadow.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, TYPE_MOBILE, 0, true, State.DISCONNECTED));
        assertFalse(isMobileDataActive(manager));
        shadow.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, TYPE_WIFI, 0, true, State.CONNECTED));
        assertFalse(isMobileDataActive(manager));
        shadow.setActiveNetworkInfo(null);
        assertFalse(isMobileDataActive(manager));
    }
}
