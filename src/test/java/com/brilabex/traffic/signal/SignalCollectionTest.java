package com.brilabex.traffic.signal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.brilabex.traffic.TrafficDataCollectionService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.SignalStrengthBuilder;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cloud.CloudServerStub;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignalCollectionTest.ShadowNeighbours.class)
public class SignalCollectionTest {

    /**
     * The platform's neighbour list comes from the phone service, which the host lacks.
     */
    @Implements(TelephonyManager.class)
    public static class ShadowNeighbours extends ShadowTelephonyManager {
        @Implementation
        protected List<NeighboringCellInfo> getNeighboringCellInfo() {
            return Collections.singletonList(new NeighboringCellInfo(-70, "00120034", TelephonyManager.NETWORK_TYPE_EDGE));
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final TestScheduler scheduler = new TestScheduler();
    private CloudServerStub server;
    private ServiceController<TrafficDataCollectionService> controller;

    @Before
    public void setUp() throws Exception {
        server = new CloudServerStub(8642, folder.getRoot()).start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "android-id");
        RxJavaPlugins.setComputationSchedulerHandler(s -> scheduler);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        RxJavaPlugins.reset();
        server.stop();
    }

    @Test
    public void signalServiceSendsCellsPhoneStateAndNetworkState() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        CellInfo lte = CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setCi(4711).setMcc("262").setMnc("01").build()).build();
        telephony.setAllCellInfo(Collections.singletonList(lte));
        telephony.setSubscriberId("subscriber");
        ServiceState serviceState = new ServiceState();
        serviceState.setState(ServiceState.STATE_EMERGENCY_ONLY);
        telephony.setServiceState(serviceState);
        // available, but still connecting
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTING));

        controller = Robolectric.buildService(TrafficDataCollectionService.class,
                new Intent().putExtra(TrafficDataCollectionService.KEY_START_COLLECTOR, TrafficDataCollectionService.COLLECTOR_SIGNAL));
        controller.create().startCommand(0, 1);
        scheduler.triggerActions();
        shadowOf(Looper.getMainLooper()).idle();
        telephony.setSignalStrength(SignalStrengthBuilder.newBuilder().build());
        scheduler.advanceTimeBy(60, TimeUnit.SECONDS);

        JSONObject payload = new JSONObject(server.await("\"type\":\"signal\"", 10000));
        assertEquals("N/A", payload.getString("subscriberId"));
        assertEquals(ServiceState.STATE_EMERGENCY_ONLY, payload.getInt("phoneState"));
        assertTrue(payload.getJSONObject("signalStrengths").has("26"));
        JSONObject registered = payload.getJSONArray("registeredCells").getJSONObject(0);
        assertEquals(4711, registered.getJSONObject("data").getInt("5"));
        assertEquals(3, registered.getJSONObject("signal").getInt("12"));
        JSONObject neighbour = payload.getJSONArray("neighbouringCells").getJSONObject(0);
        assertEquals(0x34, neighbour.getInt("0"));
        JSONObject networkState = payload.getJSONArray("networkStates").getJSONObject(0);
        assertTrue(networkState.getBoolean("cellRegistered"));
        assertEquals(ServiceState.STATE_EMERGENCY_ONLY, networkState.getInt("phoneState"));
        assertFalse(networkState.getBoolean("connected"));

        // the identifiers are read once the permission is granted
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        scheduler.advanceTimeBy(60, TimeUnit.SECONDS);
        assertNotNull(server.await("\"subscriberId\":\"subscriber\"", 10000));

        controller.destroy();
        controller = null;
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PhoneStateListener.LISTEN_NONE, telephony.getEventFlags());
    }
}
