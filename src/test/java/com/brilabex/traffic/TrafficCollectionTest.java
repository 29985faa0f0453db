package com.brilabex.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.brilabex.identification.DeviceIdentification;
import com.brilabex.identification.Session;
import com.brilabex.traffic.movement.collector.TrafficDataCollector;
import com.brilabex.traffic.utils.MissingPermissionException;
import com.brilabex.traffic.utils.sender.Sender;

import io.reactivex.Observable;

import org.json.JSONArray;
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

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cloud.CloudServerStub;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrafficCollectionTest.ShadowCountryGeocoder.class)
public class TrafficCollectionTest {

    /**
     * The geocoder's answer: a country code, "" for no address, null for a failing service.
     */
    @Implements(Geocoder.class)
    public static class ShadowCountryGeocoder {
        static volatile String sCountry;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) throws IOException {
            if (sCountry == null) {
                throw new IOException("no service");
            }
            Address address = new Address(Locale.ROOT);
            address.setCountryCode(sCountry);
            return sCountry.isEmpty() ? Collections.emptyList() : Collections.singletonList(address);
        }
    }

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final LocationManager mLocationManager = (LocationManager) mApp.getSystemService(Application.LOCATION_SERVICE);
    private CloudServerStub mServer;
    private ServiceController<TrafficDataCollectionService> mController;

    @Before
    public void setUp() throws Exception {
        mServer = new CloudServerStub(8642, mFolder.getRoot()).start();
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        ShadowCountryGeocoder.sCountry = "FR";
    }

    @After
    public void tearDown() {
        if (mController != null) {
            mController.destroy();
        }
        mServer.stop();
    }

    @Test
    public void collectedPointsReachServerInOneBatch() throws Exception {
        simulateThreePoints();
        JSONObject payload = new JSONObject(mServer.await("\"points\"", 10000));
        assertEquals("navigation-shortcut", payload.getString("appId"));
        assertEquals(DeviceIdentification.getDeviceData(mApp).getDeviceId(), payload.getString("deviceId"));
        assertEquals(Session.getInstance().getSessionId(), payload.getString("sessionId"));
        assertPoints(payload.getJSONArray("points"));
    }

    @Test
    public void countryCodeFromGeometryElseGeocoder() throws Exception {
        TrafficDataCollectionService service = startService();
        assertEquals("SK", service.getCountryCode(location(48.74, 19.15, 0)));
        assertEquals("FR", service.getCountryCode(location(48.86, 2.35, 0)));
        ShadowCountryGeocoder.sCountry = "";
        assertNull(service.getCountryCode(location(48.86, 2.35, 0)));
        ShadowCountryGeocoder.sCountry = null;
        assertNull(service.getCountryCode(location(48.86, 2.35, 0)));
    }

    @Test
    public void refusedBatchStaysInCache() throws Exception {
        mServer.setResponseCode(500);
        simulateThreePoints();
        waitFor(() -> Sender.getCachedFiles(mApp).length == 1 && Sender.readCached(Sender.getCachedFiles(mApp)[0]) != null);
        assertPoints(Sender.readCached(Sender.getCachedFiles(mApp)[0]).getJSONArray("points"));
    }

    @Test
    public void missingPermissionIsReportedAndEndsCollection() throws Exception {
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        mController = Robolectric.buildService(TrafficDataCollectionService.class).create();
        ITrafficDataService.Stub.asInterface(mController.get().onBind(new Intent()))
                .registerServiceCallback(new ITrafficDataServiceCallback.Stub() {
                    @Override
                    public void onPermissionNotGranted(String permission) {
                        heard.add(permission);
                    }
                });
        mController.startCommand(0, 1);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, heard.poll(10, TimeUnit.SECONDS));
        assertTrue(shadowOf(mLocationManager).getLocationUpdateListeners().isEmpty());

        new TrafficDataCollector(mController.get())
                .observeTrafficData(mLocationManager, Observable.just(Collections.singleton(LocationManager.PASSIVE_PROVIDER)))
                .test().awaitDone(10, TimeUnit.SECONDS).assertNoValues().assertError(MissingPermissionException.class);
        assertTrue(mServer.getPayloads().isEmpty());
    }

    private TrafficDataCollectionService startService() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        mController = Robolectric.buildService(TrafficDataCollectionService.class).create().startCommand(0, 1);
        TrafficDataCollectionService service = mController.get();
        waitFor(() -> "SK".equals(service.getCountryCode(location(48.74, 19.15, 0)))
                && !shadowOf(mLocationManager).getLocationUpdateListeners().isEmpty());
        return service;
    }

    /**
     * Slovakia and Czechia from the asset, France through the geocoder.
     */
    private void simulateThreePoints() throws Exception {
        startService();
        shadowOf(mLocationManager).simulateLocation(location(48.74, 19.15, 1));
        shadowOf(mLocationManager).simulateLocation(location(50.08, 14.43, 2));
        shadowOf(mLocationManager).simulateLocation(location(48.86, 2.35, 3));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertPoints(JSONArray points) throws Exception {
        assertEquals(3, points.length());
        String[] countries = {"SK", "CZ", "FR"};
        double[] latitudes = {48.74, 50.08, 48.86};
        for (int i = 0; i < 3; i++) {
            assertEquals(latitudes[i], points.getJSONObject(i).getDouble("lat"), 1e-9);
            assertEquals(countries[i], points.getJSONObject(i).getString("country"));
        }
        assertEquals(14.43, points.getJSONObject(1).getDouble("lon"), 1e-9);
    }

    private static Location location(double latitude, double longitude, int minute) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(1700000000000L + TimeUnit.MINUTES.toMillis(minute));
        location.setElapsedRealtimeNanos(TimeUnit.MINUTES.toNanos(minute));
        return location;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
