package com.brilabex.traffic.utils.job;

import com.brilabex.traffic.utils.sender.Sender;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.Job;

import org.json.JSONObject;

import java.io.File;

/**
 * Sends the cached payloads again every 15 minutes, deleting each that the server accepts.
 * Unreadable files (one may still be being written) are kept for JobCleanCache to age out.
 */
public class JobSendCache extends BackgroundJobService {

    private static final int PERIOD_IN_SECONDS = 15 * 60;

    public static Job createJob(FirebaseJobDispatcher dispatcher) {
        return newRecurringJob(dispatcher, JobSendCache.class, "send_cache_job", PERIOD_IN_SECONDS);
    }

    @Override
    void doWork() {
        for (File file : Sender.getCachedFiles(this)) {
            JSONObject payload = Sender.readCached(file);
            if (payload != null && Sender.post(this, payload)) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        }
    }
}
