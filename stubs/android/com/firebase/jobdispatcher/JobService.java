/*
 * Stand-in for firebase-jobdispatcher's job service (not served): each start from the driver
 * calls onStartJob on the main thread; the service stops when the job is done (onStartJob
 * returned false, or jobFinished was called).
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    static final String EXTRA_TAG = "tag";

    private int mLastStartId;

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        // needsReschedule is ignored and the job never runs again, whereas firebase-jobdispatcher
        // reschedules it when the flag is true.
        stopSelf(mLastStartId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mLastStartId = startId;
        JobParameters job = new JobParameters(intent != null ? intent.getStringExtra(EXTRA_TAG) : null);
        if (!onStartJob(job)) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
