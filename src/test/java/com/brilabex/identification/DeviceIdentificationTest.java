package com.brilabex.identification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.Settings;

import com.brilabex.traffic.TrafficDataSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdentificationTest {

    private static final String APP_ID_KEY = "com.brilabex.traffic.APP_ID";

    private final Application app = RuntimeEnvironment.getApplication();

    /** The one shared DeviceData is filled at most once per run: empty it around each test. */
    @Before
    @After
    public void forgetDeviceData() throws Exception {
        TrafficDataSDK.stop();
        Field data = DeviceIdentification.class.getDeclaredField("sDeviceData");
        Field initialized = DeviceIdentification.DeviceData.class.getDeclaredField("mIsInitialized");
        data.setAccessible(true);
        initialized.setAccessible(true);
        initialized.set(data.get(null), false);
    }

    @Test
    public void deviceDataHashesAndroidIdAndReadsManufacturerAndAppId() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ShadowBuild.setManufacturer("samsung electronics");

        DeviceIdentification.DeviceData data = DeviceIdentification.observeDeviceData(app).blockingGet();

        assertEquals("6d7e9146fdc6416658b5e148489e7172", data.getDeviceId());
        assertEquals("Samsung Electronics", data.getDeviceManufacturer());
        assertEquals("navigation-shortcut", data.getAppId());
    }

    @Test
    public void missingAppIdMetaDataThrows() {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove(APP_ID_KEY);
        try {
            DeviceIdentification.getDeviceData(app);
            fail();
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains(APP_ID_KEY));
        }
    }
}
