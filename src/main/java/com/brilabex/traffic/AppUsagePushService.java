package com.brilabex.traffic;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.brilabex.identification.DeviceIdentification;
import com.brilabex.traffic.utils.sender.Sender;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.TaskParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

/**
 * Sends a snapshot of the last day's app usage (package and time in foreground). The one-off run
 * marks the snapshot as taken and schedules the daily periodic run, which sends it again.
 */
public class AppUsagePushService extends GcmTaskService {

    private static final String TAG = "AppUsagePushService";

    private static final long DAY_IN_MILLISECONDS = TimeUnit.DAYS.toMillis(1);

    @Override
    public int onRunTask(TaskParams params) {
        try {
            Sender.send(this, createSnapshot());
        } catch (JSONException e) {
            Log.e(TAG, "Snapshot failed", e);
            return GcmNetworkManager.RESULT_FAILURE;
        }
        if ("AppUsageOneRunTaskTag".equals(params.getTag())) {
            getSharedPreferences("AppUsagePrefsFile", Context.MODE_PRIVATE).edit()
                    .putBoolean("snapshot_taken", true).apply();
            GcmNetworkManager.getInstance(this).schedule(new PeriodicTask.Builder()
                    .setService(AppUsagePushService.class)
                    .setTag("AppUsagePeriodicTaskTag")
                    .setPeriod(TimeUnit.DAYS.toSeconds(1))
                    .build());
        }
        return GcmNetworkManager.RESULT_SUCCESS;
    }

    /**
     * Usage stats exist from API 22 on; below, the snapshot lists no apps.
     */
    private JSONObject createSnapshot() throws JSONException {
        JSONArray apps = new JSONArray();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            UsageStatsManager manager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
            long now = System.currentTimeMillis();
            for (UsageStats stats : manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - DAY_IN_MILLISECONDS, now)) {
                apps.put(new JSONObject()
                        .put("package", stats.getPackageName())
                        .put("timeInForeground", stats.getTotalTimeInForeground()));
            }
        }
        JSONObject payload = Sender.createPayload("app_usage", DeviceIdentification.getDeviceData(this));
        payload.put("apps", apps);
        return payload;
    }
}
