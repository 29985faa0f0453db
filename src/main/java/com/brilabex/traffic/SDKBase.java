package com.brilabex.traffic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.ValidationEnforcer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;
import com.brilabex.traffic.utils.job.JobCleanCache;
import com.brilabex.traffic.utils.job.JobHeartbeat;
import com.brilabex.traffic.utils.job.JobSendCache;

import java.lang.ref.WeakReference;

/**
 * Base class
 */
class SDKBase {

    /**
     * Shares its tag with the collection service's log output, so both show under one filter.
     */
    private static final String TAG = "SDKService";

    private static final String FOREGROUND_ACTIVITY_CLASS_KEY = "foregroundActivityClass";

    private static final long WINDOW_START_DELAY_IN_SECONDS = 0L;
    /**
     * One minute, in seconds: the snapshot task may run any time from 0 to 60 seconds after
     * scheduling.
     */
    private static final long WINDOW_END_DELAY_IN_SECONDS = 1L * 60L;

    private final WeakReference<Context> mContextRef;

    String mForegroundActivityClass;

    Application.ActivityLifecycleCallbacks mLifecycleCallbacks;

    /**
     * A null context leaves the weak reference empty, so getContext() always returns null and
     * nothing is started or scheduled.
     */
    SDKBase(Context context) {
        if (context != null) {
            Context applicationContext = context.getApplicationContext();
            // Only the application context is held, and only weakly. The original context goes to
            // initializeInternal because it must still be checked for being an Activity.
            mContextRef = new WeakReference<>(applicationContext);
            initializeInternal(context);
            registerHeartbeatTask();
            registerCacheTasks();
            registerSnapshotTask(applicationContext);
        } else {
            mContextRef = new WeakReference<>(null);
        }
    }

    /**
     * Initialize the collecting process for context object.
     *
     * @see #startFromActivity(Activity)
     * @see #startFromApplication(Application)
     */
    private void initializeInternal(@NonNull Context context) {
        // A stored foreground activity class means foreground-only mode. With none stored, the
        // service starts at once for the whole application.
        final boolean isInitializedFromActivity = context instanceof Activity;
        final Application application = (Application) context.getApplicationContext();
        mForegroundActivityClass = getForegroundActivityClass(application);

        boolean useForegroundOnly = mForegroundActivityClass != null;
        if (!useForegroundOnly) {
            // start collecting traffic data only for this process
            startFromApplication(application);
            if (isInitializedFromActivity) {
                startFromActivity((Activity) context);
            }
        } else if (isInitializedFromActivity) {
            // we're running in foreground only mode, but we've got an activity and
            // we're calling only this activity, so start collecting immediately
            String className = context.getClass().getName();
            // In foreground-only mode only the configured activity starts collection. Any other
            // activity waits for the lifecycle callbacks.
            if (className.equals(mForegroundActivityClass)) {
                startFromApplication(application);
                startFromActivity((Activity) context);
            }
        }

        boolean registered = registerActivityLifecycleCallback(application);

        // Registration fails only below API 14. The hook is told only when nothing else could
        // start collection: not foreground-only and no activity given.
        if (!registered) {
            // lifecycle callbacks couldn't be registered
            if (!useForegroundOnly && !isInitializedFromActivity) {
                onActivityLifecycleCallbackFailed(application);
            }
        }
    }

    /**
     * Override, if needed. This method is called, when collecting starts for an activity.
     */
    @CallSuper
    protected void startFromActivity(Activity activity) {
        // override, if needed
    }

    /**
     * Override, if needed. This method is called, when collecting starts for the application.
     * Starts {@link TrafficDataCollectionService}.
     */
    @CallSuper
    protected void startFromApplication(Application application) {
        application.startService(new Intent(application, TrafficDataCollectionService.class));
    }

    /**
     * Override, if needed. This method is called, when registering
     * to <code>ActivityLifecycleCallback</code> wasn't possible, SDK isn't in foreground
     * only mode and wasn't initialized from an activity.
     */
    @SuppressWarnings("unused")
    @CallSuper
    protected void onActivityLifecycleCallbackFailed(Context context) {
        // override, if needed
    }

    /**
     * Stops {@link TrafficDataCollectionService}.
     * This method is called when SDK is stopped, or when the foreground activity is paused in
     * {@link TrafficDataSDK.RunningMode#FOREGROUND_ONLY} mode.
     *
     * @param context to be used for stop sdk from
     */
    @CallSuper
    void stopInternal(@NonNull Context context) {
        // override, if needed
        context.stopService(new Intent(context, TrafficDataCollectionService.class));
    }

    /**
     * Schedules Heartbeat task.
     */
    private void registerHeartbeatTask() {
        Context context = getContext();

        // Without Play Services the heartbeat is never scheduled. A job that fails validation is
        // dropped without notice.
        if (context != null && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            // It's there, so let's create a new dispatcher using it as a driver
            FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));

            try {
                //Build new job for heartbeat task
                Job heartbeatJob = JobHeartbeat.createJob(dispatcher);

                //Schedule job by dispatcher
                dispatcher.schedule(heartbeatJob);

            } catch (ValidationEnforcer.ValidationException e) {
                //Some of the options are not correct
            }
        }
    }

    /**
     * Schedules Clean and SendCache tasks.
     */
    private void registerCacheTasks() {
        Context context = getContext();

        // Same rules as the heartbeat: both cache jobs need Play Services, and a validation
        // failure skips whichever job has not been scheduled yet.
        if (context != null && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            // It's there, so let's create a new dispatcher using it as a driver
            FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));

            try {
                //Build new job for cleaning cache task
                Job cleanCacheJob = JobCleanCache.createJob(dispatcher);

                //Schedule job by dispatcher
                dispatcher.schedule(cleanCacheJob);

                //Build new job for sending cache task
                Job sendCacheJob = JobSendCache.createJob(dispatcher);

                //Schedule job by dispatcher
                dispatcher.schedule(sendCacheJob);

            } catch (ValidationEnforcer.ValidationException e) {
                //Some of the options are not correct
            }
        }
    }

    private boolean registerSnapshotTask(@NonNull Context applicationContext) {
        boolean registered = false;
        SharedPreferences appUsagePrefs = applicationContext.getSharedPreferences("AppUsagePrefsFile",
                Context.MODE_PRIVATE);
        // Scheduling is skipped while the "snapshot_taken" flag is true.
        if (GoogleApiAvailability.getInstance().
                isGooglePlayServicesAvailable(getContext()) == ConnectionResult.SUCCESS && !appUsagePrefs.getBoolean("snapshot_taken", false)) {

            GcmNetworkManager gcmNetworkManager = GcmNetworkManager.getInstance(getContext());

            OneoffTask oneoffTask = new OneoffTask.Builder()
                    //Set which network state the task requires
                    .setRequiredNetwork(0)
                    //Set the window start and end time for the job, here it's one minute window
                    .setExecutionWindow(WINDOW_START_DELAY_IN_SECONDS, WINDOW_END_DELAY_IN_SECONDS)
                    //Set your service
                    .setService(AppUsagePushService.class)
                    //Set something in order to filter it from other tasks
                    .setTag("AppUsageOneRunTaskTag")
                    .build();

            // The fixed tag lets unregisterAppUsagePeriodTask cancel this task.
            gcmNetworkManager.schedule(oneoffTask);
            Log.d(TAG, "registerSnapshotTask: OneoffTask.Builder with tag: AppUsageOneRunTaskTag was successfully scheduled");
            registered = true;
        }
        return registered;
    }

    /**
     * commit() is used on purpose so the reset flag is written before the method returns, which is
     * why the lint warning is suppressed.
     */
    @SuppressLint("ApplySharedPref")
    void unregisterAppUsagePeriodTask(@NonNull Context applicationContext) {
        // Cancelling needs Play Services, but the flag below is reset either way.
        if (GoogleApiAvailability.getInstance().
                isGooglePlayServicesAvailable(getContext()) == ConnectionResult.SUCCESS) {
            //canceling one-run application usage task
            GcmNetworkManager.getInstance(getContext()).cancelTask("AppUsageOneRunTaskTag", AppUsagePushService.class);
            //canceling periodic application usage task
            GcmNetworkManager.getInstance(getContext()).cancelTask("AppUsagePeriodicTaskTag", AppUsagePushService.class);
        }

        //reset shared prefs value
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("AppUsagePrefsFile",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("snapshot_taken", false);
        editor.commit();
    }

    /**
     * @return context which was used for this SDK initialization.
     */
    Context getContext() {
        return mContextRef.get();
    }

    /**
     * Registers ActivityLifecycleCallbacks listener.
     *
     * @param application context
     * @return if was listener registered or not
     */
    private boolean registerActivityLifecycleCallback(Application application) {
        boolean registered = false;
        // Application.ActivityLifecycleCallbacks exists only from API 14.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            application.registerActivityLifecycleCallbacks(mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                // Set once, so collection starts from onActivityCreated at most once per
                // registration. Later starts come only from onActivityResumed after a pause.
                private boolean mStarted = false;
                private boolean mPaused = false;

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // Read on every callback, so a later setForegroundMode call changes which
                    // activity is tracked without re-registering.
                    boolean useForegroundOnly = mForegroundActivityClass != null;
                    if (!mStarted) {
                        // start tracking, if needed:
                        if (!useForegroundOnly || activity.getClass().getName().equals(mForegroundActivityClass)) {
                            mStarted = true;
                            // In ALWAYS mode the service was already started during
                            // initialization, so only the activity hook runs here.
                            if (useForegroundOnly) {
                                startFromApplication((Application) activity.getApplicationContext());
                            }
                            startFromActivity(activity);
                        }
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Only a resume after a pause of the configured activity restarts the service,
                    // so the first resume does not start it a second time.
                    if (mPaused && activity.getClass().getName().equals(mForegroundActivityClass)) {
                        mPaused = false;
                        startFromApplication((Application) activity.getApplicationContext());
                        startFromActivity(activity);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    // With no foreground class set, equals(null) is false, so pauses never stop
                    // collection in ALWAYS mode.
                    if (activity.getClass().getName().equals(mForegroundActivityClass)) {
                        mPaused = true;
                        stopInternal(activity);
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
            registered = true;
        }
        return registered;
    }

    /**
     * Stores activity's class name as string.
     *
     * @param context  {@link Application#getApplicationContext()}
     * @param name     if null, foreground mode is removed
     */
    private void saveForegroundActivity(Context context, String name) {
        SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            // A null name makes putString drop the entry, so later reads return null and the SDK
            // falls back to ALWAYS mode.
            prefs.edit().putString(FOREGROUND_ACTIVITY_CLASS_KEY, name).apply();
        }
    }

    @Nullable
    private String getForegroundActivityClass(Context context) {
        SharedPreferences prefs = getPreferences(context);
        // Null when the context is null or no class was stored, which both mean ALWAYS mode.
        return prefs != null ? prefs.getString(FOREGROUND_ACTIVITY_CLASS_KEY, null) : null;
    }

    /**
     * @param context {@link Application#getApplicationContext()}
     * @return application shared preferences
     */
    @Nullable
    private SharedPreferences getPreferences(Context context) {
        return context != null ? context.getSharedPreferences("TrafficDataSDK", Context.MODE_PRIVATE) : null;
    }

    /**
     * Saves information to be used for collecting traffic data only for this activity.
     *
     * @param activityClass if null, foreground mode is removed
     */
    void setForegroundMode(@Nullable Class<? extends Activity> activityClass) {
        // The in-memory value is updated at once for the lifecycle callbacks. The stored copy is
        // what initializeInternal reads on the next construction.
        mForegroundActivityClass = activityClass != null ? activityClass.getName() : null;
        // If the context was null or has been collected, nothing is persisted.
        saveForegroundActivity(getContext(), mForegroundActivityClass);
    }

}
