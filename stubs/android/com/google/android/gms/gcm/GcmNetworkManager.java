/*
 * Stand-in for Play services' task scheduler (play-services-gcm, not served): keeps the tasks of
 * one application context and starts a task's GcmTaskService when its window opens, posted on the
 * main looper. Only the members this project calls.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class GcmNetworkManager {

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILURE = 2;

    private static final Map<Context, GcmNetworkManager> sInstances = new WeakHashMap<>();

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Runnable> mPending = new HashMap<>();

    private GcmNetworkManager(Context context) {
        mContext = context;
    }

    public static GcmNetworkManager getInstance(Context context) {
        synchronized (sInstances) {
            Context app = context.getApplicationContext();
            GcmNetworkManager manager = sInstances.get(app);
            if (manager == null) {
                manager = new GcmNetworkManager(app);
                sInstances.put(app, manager);
            }
            return manager;
        }
    }

    /**
     * A task whose tag and service are already pending is kept unless the new one updates current.
     */
    public synchronized void schedule(Task task) {
        String key = key(task.getTag(), task.getServiceName());
        Runnable pending = mPending.get(key);
        if (pending != null) {
            if (!task.isUpdateCurrent()) {
                return;
            }
            mHandler.removeCallbacks(pending);
        }
        post(key, task, task.getFirstDelayInSeconds());
    }

    public synchronized void cancelTask(String tag, Class<? extends GcmTaskService> service) {
        Runnable pending = mPending.remove(key(tag, service.getName()));
        if (pending != null) {
            mHandler.removeCallbacks(pending);
        }
    }

    private void post(String key, Task task, long delayInSeconds) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                synchronized (GcmNetworkManager.this) {
                    if (mPending.get(key) != this) {
                        return;
                    }
                    mPending.remove(key);
                    if (task instanceof PeriodicTask) {
                        post(key, task, ((PeriodicTask) task).getPeriod());
                    }
                }
                mContext.startService(new Intent().setClassName(mContext, task.getServiceName())
                        .putExtra(GcmTaskService.EXTRA_TAG, task.getTag()));
            }
        };
        mPending.put(key, run);
        // The task runs as soon as its window opens, whereas Play services may run it at any point
        // up to the window's end.
        mHandler.postDelayed(run, delayInSeconds * 1000L);
    }

    private static String key(String tag, String serviceName) {
        return serviceName + "/" + tag;
    }
}
