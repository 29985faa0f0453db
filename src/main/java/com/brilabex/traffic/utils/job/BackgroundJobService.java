package com.brilabex.traffic.utils.job;

import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Trigger;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * What the SDK's jobs share: a recurring job whose work runs once per start on an io thread.
 */
abstract class BackgroundJobService extends JobService {

    private static final String TAG = "BackgroundJobService";

    private static final int WINDOW_LENGTH_IN_SECONDS = 5 * 60;

    private Disposable mDisposable;

    /**
     * A job that first runs a period after scheduling, then again each period.
     */
    static Job newRecurringJob(FirebaseJobDispatcher dispatcher, Class<? extends JobService> service,
                               String tag, int periodInSeconds) {
        return dispatcher.newJobBuilder()
                .setService(service)
                .setTag(tag)
                .setRecurring(true)
                .setTrigger(Trigger.executionWindow(periodInSeconds, periodInSeconds + WINDOW_LENGTH_IN_SECONDS))
                .build();
    }

    /**
     * The job's work; runs off the main thread.
     */
    abstract void doWork() throws Exception;

    @Override
    public boolean onStartJob(final JobParameters job) {
        mDisposable = Completable.fromAction(this::doWork)
                .subscribeOn(Schedulers.io())
                .subscribe(() -> jobFinished(job, false), e -> {
                    Log.e(TAG, "Job " + job.getTag() + " failed", e);
                    jobFinished(job, false);
                });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        mDisposable.dispose();
        return false;
    }
}
