package com.brilabex.traffic.utils.job;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class JobSendCache extends JobService {

    public static Job createJob(FirebaseJobDispatcher dispatcher) {
        throw new UnsupportedOperationException("TODO scheduled-tasks issue");
    }

    @Override
    public boolean onStartJob(JobParameters job) {
        throw new UnsupportedOperationException("TODO scheduled-tasks issue");
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }
}
