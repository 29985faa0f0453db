package com.brilabex.traffic.utils.job;

import com.brilabex.traffic.utils.sender.Sender;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.Job;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Deletes cached payloads older than 7 days, once a day.
 */
public class JobCleanCache extends BackgroundJobService {

    private static final int PERIOD_IN_SECONDS = 24 * 60 * 60;

    private static final long MAX_AGE_IN_MILLISECONDS = TimeUnit.DAYS.toMillis(7);

    public static Job createJob(FirebaseJobDispatcher dispatcher) {
        return newRecurringJob(dispatcher, JobCleanCache.class, "clean_cache_job", PERIOD_IN_SECONDS);
    }

    @Override
    void doWork() {
        long oldest = System.currentTimeMillis() - MAX_AGE_IN_MILLISECONDS;
        for (File file : Sender.getCachedFiles(this)) {
            if (file.lastModified() < oldest) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        }
    }
}
