package com.brilabex.traffic.utils.permission;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

public class PermissionCheckService extends GcmTaskService {

    @Override
    public int onRunTask(TaskParams params) {
        throw new UnsupportedOperationException("TODO SDK issue");
    }
}
