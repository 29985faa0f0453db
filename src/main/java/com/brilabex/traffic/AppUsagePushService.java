package com.brilabex.traffic;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

public class AppUsagePushService extends GcmTaskService {

    @Override
    public int onRunTask(TaskParams params) {
        throw new UnsupportedOperationException("TODO scheduled-tasks issue");
    }
}
