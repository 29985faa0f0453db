package com.brilabex.traffic.utils.job;

import com.brilabex.identification.DeviceIdentification;
import com.brilabex.traffic.utils.sender.Sender;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.Job;

import org.json.JSONObject;

/**
 * Sends a heartbeat (device data, session id and time) every hour.
 */
public class JobHeartbeat extends BackgroundJobService {

    private static final int PERIOD_IN_SECONDS = 60 * 60;

    public static Job createJob(FirebaseJobDispatcher dispatcher) {
        return newRecurringJob(dispatcher, JobHeartbeat.class, "heartbeat_job", PERIOD_IN_SECONDS);
    }

    @Override
    void doWork() throws Exception {
        JSONObject payload = Sender.createPayload("heartbeat", DeviceIdentification.getDeviceData(this));
        payload.put("time", System.currentTimeMillis());
        Sender.send(this, payload);
    }
}
