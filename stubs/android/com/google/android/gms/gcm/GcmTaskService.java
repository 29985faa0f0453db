/*
 * Stand-in for Play services' task service (play-services-gcm, not served): each start from
 * GcmNetworkManager runs onRunTask on a background thread, then the service stops itself.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {

    static final String EXTRA_TAG = "tag";

    public abstract int onRunTask(TaskParams params);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String tag = intent != null ? intent.getStringExtra(EXTRA_TAG) : null;
        new Thread(() -> {
            try {
                // The result is ignored; Play services would reschedule the task on
                // RESULT_RESCHEDULE.
                onRunTask(new TaskParams(tag));
            } finally {
                stopSelf(startId);
            }
        }, "GcmTaskService-" + tag).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
