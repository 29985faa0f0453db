package com.brilabex.traffic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Brilabex Traffic Data SDK.
 * <p>
 * SDK collects traffic data and sends them to cloud.
 * <p>
 * This is the only class that can be called from client project. This class is used for initialization
 * of whole SDK. Internally it initializes {@link TrafficDataCollectionService} to be run as background.
 *
 * @see #initialize(Context)
 * @see TrafficDataCollectionService
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class TrafficDataSDK {

    // Holds the single SDK instance; null before initialize and after stop.
    private static SDKBase sInstance = null;

    private TrafficDataSDK() {
        // just because singleton, unreachable code
    }

    /**
     * Initialize this SDK, obligatory.
     * <p>
     * For using mode {@link RunningMode#FOREGROUND_ONLY}, just call {@link #setForegroundModeForActivity(Class)}.
     * <p>
     * If the SDK is already initialized with another application context, the old instance is stopped first.
     * If there's a need for stopping this SDK, {@link TrafficDataSDK#stop()} must be called.
     *
     * @param application context, must not be <code>null</code>
     * @return running mode
     */
    @RunningMode
    public static int initialize(Context application) {
        if (sInstance != null) {
            Context context = sInstance.getContext();
            // A cleared context reference also takes the else branch and returns the current mode
            // without creating a new instance.
            if (context != null && context != application.getApplicationContext()) {
                // we are in another context=we are initialized from another application?
                // let's destroy the old one:
                stop();
            } else {
                // Calling again with the same application context only reports the mode; nothing
                // is restarted.
                return !TextUtils.isEmpty(sInstance.mForegroundActivityClass) ?
                        RunningMode.FOREGROUND_ONLY : RunningMode.ALWAYS;
            }
        }
        // Construction starts collection and schedules the heartbeat immediately.
        sInstance = new TrafficDataSDKImpl(application);
        return !TextUtils.isEmpty(sInstance.mForegroundActivityClass) ?
                RunningMode.FOREGROUND_ONLY : RunningMode.ALWAYS;
    }

    /**
     * Stop SDK.
     * <br>
     * Traffic Data Collecting is not possible until {@link #initialize(Context)} is called.
     */
    public static void stop() {
        if (sInstance != null) {
            Context context = sInstance.getContext();
            if (context != null) {
                sInstance.stopInternal(context);
                // Pauses in FOREGROUND_ONLY mode call stopInternal too; only stop ends these.
                sInstance.unregisterAppUsagePeriodTask(context);
                ((Application) context).unregisterActivityLifecycleCallbacks(sInstance.mLifecycleCallbacks);
            }
        }
        // Cleared even when the context is gone and the service could not be stopped.
        sInstance = null;
    }

    /**
     * By calling this method, running mode is set to {@link RunningMode#FOREGROUND_ONLY}
     * for given <code>activityClass</code>.
     * <p>
     * {@link #initialize(Context)} method must be called first.
     * <p>
     * <code>activityClass</code> name is stored in shared preferences.
     *
     * @param activityClass on which Traffic Data should be collected, if null, foreground mode is removed
     * @return if setting running mode was successful or not
     */
    public static boolean setForegroundModeForActivity(@Nullable final Class<? extends Activity> activityClass) {
        // Before initialize nothing is stored and false is returned.
        if (sInstance != null) {
            sInstance.setForegroundMode(activityClass);
            return true;
        }
        return false;
    }

    /**
     * By calling this method, running mode is set to {@link RunningMode#FOREGROUND_ONLY}
     * for given <code>activity</code>.
     * <p>
     * {@link #initialize(Context)} method must be called first.
     * <p>
     * <code>activity</code> class name is stored in shared preferences.
     *
     * @param activity on which Traffic Data should be collected, if null, foreground mode is removed
     * @return if setting running mode was successful or not
     */
    public static boolean setForegroundModeForActivity(@Nullable final Activity activity) {
        return setForegroundModeForActivity(activity != null ? activity.getClass() : null);
    }

    /**
     * Binds to {@link TrafficDataCollectionService}. The service is not created by binding.
     * <br/>
     * This should be called from {@link Activity#onResume()} method and
     * {@link Activity#unbindService(ServiceConnection)} from {@link Activity#onPause()} in order
     * not to leak this service during running and obtain correct info about its state.
     *
     * @param context           {@link Activity} instance
     * @param serviceConnection to be used for service binding
     * @return result of {@link Context#bindService(Intent, ServiceConnection, int)}
     */
    public static boolean bind(Context context, ServiceConnection serviceConnection) {
        Intent intent = new Intent(context, TrafficDataCollectionService.class);
        // BIND_ADJUST_WITH_ACTIVITY needs API 14. Leaving out BIND_AUTO_CREATE is why binding
        // never creates the service.
        int bindingFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? Context.BIND_ADJUST_WITH_ACTIVITY : 0;
        return context.bindService(intent, serviceConnection, bindingFlags);
    }

    /**
     * Running mode to be used as argument.
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface RunningMode {

        /**
         * Collect traffic data always.
         */
        int ALWAYS = 0;

        /**
         * Collect traffic data only for given {@link Activity}.
         * <p>
         * For this mode, {@link TrafficDataSDK#setForegroundModeForActivity(Class)} must be called.
         */
        int FOREGROUND_ONLY = 1;
    }

}
