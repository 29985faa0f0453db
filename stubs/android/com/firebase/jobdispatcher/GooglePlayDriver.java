/*
 * Stand-in for firebase-jobdispatcher's Play services driver (not served): keeps the jobs of one
 * application context and starts a job's JobService when its window opens, posted on the main
 * looper; a recurring job is posted again after each run.
 */
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class GooglePlayDriver {

    private static final Map<Context, Map<String, Runnable>> sPending = new WeakHashMap<>();
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private final Context mContext;

    public GooglePlayDriver(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * A job whose tag is already pending is kept, as without replaceCurrent.
     */
    public int schedule(Job job) {
        synchronized (sPending) {
            Map<String, Runnable> pending = sPending.get(mContext);
            if (pending == null) {
                pending = new HashMap<>();
                sPending.put(mContext, pending);
            }
            if (!pending.containsKey(job.getTag())) {
                post(pending, job);
            }
        }
        return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
    }

    private void post(Map<String, Runnable> pending, Job job) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                synchronized (sPending) {
                    if (pending.get(job.getTag()) != this) {
                        return;
                    }
                    pending.remove(job.getTag());
                    if (job.isRecurring()) {
                        post(pending, job);
                    }
                }
                mContext.startService(new Intent().setClassName(mContext, job.getService())
                        .putExtra(JobService.EXTRA_TAG, job.getTag()));
            }
        };
        pending.put(job.getTag(), run);
        sHandler.postDelayed(run, job.getTrigger().getWindowStart() * 1000L);
    }
}
