package com.brilabex.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.TaskParams;

import cloud.CloudServerStub;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // no SDK started by the app
public class AppUsagePushServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServerStub server;

    @Before
    public void setUp() throws Exception {
        server = new CloudServerStub(8642, folder.newFolder()).start();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void oneRunTaskSendsSnapshotAndSchedulesPeriodicTask() throws Exception {
        long now = System.currentTimeMillis();
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder().setPackageName("com.example.maps")
                        .setFirstTimeStamp(now - 3600000).setLastTimeStamp(now).setTotalTimeInForeground(600000).build());

        // what GcmTaskService runs on its thread for the one-off task
        int result = Robolectric.setupService(AppUsagePushService.class).onRunTask(new TaskParams("AppUsageOneRunTaskTag"));

        assertEquals(GcmNetworkManager.RESULT_SUCCESS, result);
        JSONObject app0 = new JSONObject(server.await("\"app_usage\"", 5000)).getJSONArray("apps").getJSONObject(0);
        assertEquals("com.example.maps", app0.getString("package"));
        assertEquals(600000, app0.getLong("timeInForeground"));
        assertTrue(app.getSharedPreferences("AppUsagePrefsFile", Context.MODE_PRIVATE).getBoolean("snapshot_taken", false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
        assertEquals(AppUsagePushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
