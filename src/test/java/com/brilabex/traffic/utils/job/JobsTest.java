package com.brilabex.traffic.utils.job;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.brilabex.traffic.AppUsagePushService;
import com.brilabex.traffic.utils.sender.Sender;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobService;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.TaskParams;

import cloud.CloudServerStub;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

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

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // no SDK started by the app
public class JobsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServerStub server;

    @Before
    public void setUp() throws Exception {
        server = new CloudServerStub(8642, folder.newFolder()).start();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // the jobs' io work runs on the test thread, so a job is done when startCommand returns
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        server.stop();
    }

    /**
     * Schedules the job, lets its window open and runs the service the driver started.
     */
    private void run(Job job, Class<? extends JobService> service) {
        new FirebaseJobDispatcher(new GooglePlayDriver(app)).schedule(job);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(job.getTrigger().getWindowStart()));
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        JobService started = Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
        assertTrue(shadowOf(started).isStoppedBySelf());
    }

    @Test
    public void heartbeatJobSendsHeartbeat() throws Exception {
        run(JobHeartbeat.createJob(new FirebaseJobDispatcher(new GooglePlayDriver(app))), JobHeartbeat.class);
        JSONObject heartbeat = new JSONObject(server.await("\"heartbeat\"", 5000));
        assertTrue(heartbeat.has("sessionId") && heartbeat.has("deviceId") && heartbeat.has("time"));
    }

    @Test
    public void sendCacheJobDeletesAcceptedAndKeepsRefusedOrUnreadable() throws Exception {
        Job job = JobSendCache.createJob(new FirebaseJobDispatcher(new GooglePlayDriver(app)));
        server.setResponseCode(500);
        Sender.send(app, new JSONObject().put("type", "fcd").put("n", 1));
        Sender.send(app, new JSONObject().put("type", "fcd").put("n", 2));
        File unreadable = new File(Sender.getCacheFolder(app), "unreadable.json");
        Files.write(unreadable.toPath(), "{\"type\":".getBytes());

        run(job, JobSendCache.class);
        assertEquals(3, Sender.getCachedFiles(app).length);
        assertTrue(server.getPayloads().isEmpty());

        server.setResponseCode(200);
        run(job, JobSendCache.class);
        assertEquals(2, server.getPayloads().size());
        assertArrayEquals(new File[]{unreadable}, Sender.getCachedFiles(app));
    }

    @Test
    public void cleanCacheJobDeletesOnlyOldFiles() throws Exception {
        File old = new File(Sender.getCacheFolder(app), "old.json");
        File recent = new File(Sender.getCacheFolder(app), "recent.json");
        Files.write(old.toPath(), "{}".getBytes());
        Files.write(recent.toPath(), "{}".getBytes());
        long now = System.currentTimeMillis();
        assertTrue(old.setLastModified(now - TimeUnit.DAYS.toMillis(8)));
        assertTrue(recent.setLastModified(now - TimeUnit.DAYS.toMillis(6)));

        run(JobCleanCache.createJob(new FirebaseJobDispatcher(new GooglePlayDriver(app))), JobCleanCache.class);
        assertArrayEquals(new File[]{recent}, Sender.getCachedFiles(app));
    }

    @Test
    public void appUsageOneRunTaskSendsSnapshotAndSchedulesPeriodicTask() throws Exception {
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
