package com.brilabex.traffic;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.brilabex.traffic.utils.job.JobCleanCache;
import com.brilabex.traffic.utils.job.JobHeartbeat;
import com.brilabex.traffic.utils.job.JobSendCache;
import com.brilabex.traffic.utils.permission.PermissionCheckService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class TrafficDataSDKTest {

    public static class Tracked extends Activity {
    }

    public static class Other extends Activity {
    }

    @Implements(GoogleApiAvailability.class)
    public static class ShadowPlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    @After
    public void tearDown() {
        TrafficDataSDK.stop();
    }

    @Test
    public void alwaysModeStartsAtAppStartAndStops() {
        // NavigationShortcutApplication.onCreate has initialized the SDK
        assertService(shadowApp.getNextStartedService());
        assertEquals(TrafficDataSDK.RunningMode.ALWAYS, TrafficDataSDK.initialize(app));
        assertNull(shadowApp.getNextStartedService());
        TrafficDataSDK.stop();
        assertService(shadowApp.getNextStoppedService());
    }

    @Test
    public void foregroundOnlyFollowsTrackedActivity() {
        TrafficDataSDK.setForegroundModeForActivity(Tracked.class);
        TrafficDataSDK.stop();
        shadowApp.clearStartedServices();
        assertService(shadowApp.getNextStoppedService());
        assertEquals(TrafficDataSDK.RunningMode.FOREGROUND_ONLY, TrafficDataSDK.initialize(app));
        assertNull(shadowApp.getNextStartedService());

        Robolectric.buildActivity(Other.class).create().resume().pause();
        ActivityController<Tracked> tracked = Robolectric.buildActivity(Tracked.class).create();
        assertService(shadowApp.getNextStartedService());
        tracked.start().resume().pause();
        assertService(shadowApp.getNextStoppedService());
        assertNull(shadowApp.getNextStartedService());
        tracked.resume();
        assertService(shadowApp.getNextStartedService());
        assertNull(shadowApp.getNextStartedService());
        assertNull(shadowApp.getNextStoppedService());
    }

    @Test
    public void callbackHearsMissingPermissionUntilUnregistered() throws Exception {
        TrafficDataCollectionService service = Robolectric.buildService(TrafficDataCollectionService.class).create().get();
        ITrafficDataService binder = ITrafficDataService.Stub.asInterface(service.onBind(new Intent()));
        List<String> heard = new ArrayList<>();
        int id = binder.registerServiceCallback(new ITrafficDataServiceCallback.Stub() {
            public void onPermissionNotGranted(String permission) {
                heard.add(permission);
            }
        });
        service.permissionNotGranted(ACCESS_FINE_LOCATION);
        binder.unregisterServiceCallback(id);
        service.permissionNotGranted(ACCESS_COARSE_LOCATION);
        assertEquals(Collections.singletonList(ACCESS_FINE_LOCATION), heard);
    }

    /** The traffic collector gives the service its provider emitter. */
    @Test
    public void startForegroundPostsNotificationUntilStopped() throws Exception {
        shadowApp.grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device");
        ServiceController<TrafficDataCollectionService> service =
                Robolectric.buildService(TrafficDataCollectionService.class).create().startCommand(0, 1);
        ITrafficDataService binder = ITrafficDataService.Stub.asInterface(service.get().onBind(new Intent()));
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // the collector subscribes (passive provider) once the device data is read off the main thread
        for (long end = System.currentTimeMillis() + 5000; locations.getLocationUpdateListeners(LocationManager.PASSIVE_PROVIDER).isEmpty()
                && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        binder.startForeground(config("Title"));
        assertTrue(binder.isForeground());
        assertFalse(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        assertFalse(locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
        assertTrue(locations.getLocationUpdateListeners(LocationManager.PASSIVE_PROVIDER).isEmpty());
        assertEquals("Title", text(service, Notification.EXTRA_TITLE));
        binder.startForeground(config(""));
        assertEquals(app.getString(R.string.service_foreground_title), text(service, Notification.EXTRA_TITLE));
        binder.startForeground(null);
        assertEquals(app.getString(R.string.service_foreground_content_text), text(service, Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_stat_location, shadowOf(service.get()).getLastForegroundNotification().icon);

        binder.stopForeground();
        assertFalse(binder.isForeground());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertTrue(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        assertFalse(locations.getLocationUpdateListeners(LocationManager.PASSIVE_PROVIDER).isEmpty());
        service.destroy();
    }

    @Test
    @Config(shadows = ShadowPlayServices.class)
    public void appStartSchedulesHeartbeatCacheAndSnapshotTasks() {
        assertTrue(startedWithinTwoDays().keySet().containsAll(Arrays.asList(JobHeartbeat.class.getName(),
                JobSendCache.class.getName(), JobCleanCache.class.getName(), AppUsagePushService.class.getName())));
    }

    @Test
    @Config(shadows = ShadowPlayServices.class)
    public void stopCancelsSnapshotTasksAndTakenSnapshotIsNotScheduledAgain() {
        SharedPreferences usage = app.getSharedPreferences("AppUsagePrefsFile", Context.MODE_PRIVATE);
        TrafficDataSDK.stop();
        assertFalse(startedWithinTwoDays().containsKey(AppUsagePushService.class.getName()));
        usage.edit().putBoolean("snapshot_taken", true).commit();
        TrafficDataSDK.initialize(app);
        assertFalse(startedWithinTwoDays().containsKey(AppUsagePushService.class.getName()));
        TrafficDataSDK.stop();
        assertFalse(usage.getBoolean("snapshot_taken", true));
    }

    @Test
    @Config(shadows = ShadowPlayServices.class)
    public void permissionRecheckRestartsServiceOnceGranted() throws Exception {
        Robolectric.buildService(TrafficDataCollectionService.class).create().get().permissionNotGranted(ACCESS_FINE_LOCATION);
        Intent recheck = startedWithinTwoDays().get(PermissionCheckService.class.getName());
        runTask(recheck);
        assertNull(shadowApp.getNextStartedService());
        shadowApp.grantPermissions(ACCESS_FINE_LOCATION);
        runTask(recheck);
        assertService(shadowApp.getNextStartedService());
    }

    private static void assertService(Intent intent) {
        assertEquals(TrafficDataCollectionService.class.getName(), intent.getComponent().getClassName());
    }

    /** The services started while two days of scheduled work run, by class name. */
    private Map<String, Intent> startedWithinTwoDays() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(2));
        Map<String, Intent> started = new HashMap<>();
        for (Intent i; (i = shadowApp.getNextStartedService()) != null; ) {
            started.put(i.getComponent().getClassName(), i);
        }
        return started;
    }

    /** Runs the task as the scheduler does and waits for its background thread to end. */
    private static void runTask(Intent intent) throws InterruptedException {
        PermissionCheckService task = Robolectric.buildService(PermissionCheckService.class, intent).create().startCommand(0, 1).get();
        for (long end = System.currentTimeMillis() + 5000; !shadowOf(task).isStoppedBySelf() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
    }

    private static String text(ServiceController<TrafficDataCollectionService> service, String key) {
        return String.valueOf(shadowOf(service.get()).getLastForegroundNotification().extras.getCharSequence(key));
    }

    private static INotificationConfiguration config(String title) {
        return new INotificationConfiguration.Stub() {
            public String getNotificationTitle() { return title; }
            public String getNotificationContent() { return null; }
            public PendingIntent getPendingIntent() { return null; }
            public int getNotificationSmallIcon() { return 0; }
            public Bitmap getNotificationLargeIcon() { return null; }
            public String getActionTitle() { return null; }
            public PendingIntent getActionButtonPendingIntent() { return null; }
        };
    }
}
