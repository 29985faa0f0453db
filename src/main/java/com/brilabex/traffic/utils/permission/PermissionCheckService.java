package com.brilabex.traffic.utils.permission;

import android.Manifest;
import android.content.Intent;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.brilabex.traffic.TrafficDataCollectionService;
import com.brilabex.traffic.utils.Utils;

/**
 * The location-permission re-check that TrafficDataCollectionService schedules: once the
 * permission of the task's tag is granted, collection resumes.
 */
public class PermissionCheckService extends GcmTaskService {

    @Override
    public int onRunTask(TaskParams params) {
        String permission = "coarse_permission_permission_task".equals(params.getTag())
                ? Manifest.permission.ACCESS_COARSE_LOCATION : Manifest.permission.ACCESS_FINE_LOCATION;
        if (Utils.Permissions.isPermissionGranted(this, permission)) {
            startService(new Intent(this, TrafficDataCollectionService.class));
        }
        return GcmNetworkManager.RESULT_SUCCESS;
    }
}
