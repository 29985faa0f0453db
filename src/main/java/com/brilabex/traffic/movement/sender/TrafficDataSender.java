package com.brilabex.traffic.movement.sender;

import android.content.Context;
import android.util.Log;

import com.brilabex.identification.DeviceIdentification;
import com.brilabex.traffic.movement.data.FcdEntity;
import com.brilabex.traffic.utils.sender.Sender;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

public final class TrafficDataSender {

    private static final String TAG = "TrafficDataSender";

    /**
     * A batch is sent when it holds this many points, or when this time has passed with fewer.
     */
    private static final int BATCH_SIZE = 3;
    private static final long BATCH_TIME_IN_SECONDS = 60;

    private TrafficDataSender() {
    }

    /**
     * Sends the points in batches, each as one "fcd" payload, off the main thread. An error ends
     * the sending.
     */
    public static Sender subscribeTo(Observable<FcdEntity> points, Context context, DeviceIdentification.DeviceData deviceData) {
        return new Sender(points
                .buffer(BATCH_TIME_IN_SECONDS, TimeUnit.SECONDS, BATCH_SIZE)
                .filter(batch -> !batch.isEmpty())
                .observeOn(Schedulers.io())
                .subscribe(batch -> {
                    JSONArray array = new JSONArray();
                    for (FcdEntity point : batch) {
                        array.put(point.toJson());
                    }
                    JSONObject payload = Sender.createPayload("fcd", deviceData);
                    Sender.send(context, payload.put("points", array));
                }, throwable -> Log.w(TAG, "Traffic data stream ended", throwable)));
    }
}
