package com.brilabex.traffic.movement.sender;

import android.content.Context;

import com.brilabex.identification.DeviceIdentification;
import com.brilabex.traffic.movement.data.FcdEntity;
import com.brilabex.traffic.utils.sender.Sender;

import io.reactivex.Observable;

public final class TrafficDataSender {

    private TrafficDataSender() {
    }

    public static Sender subscribeTo(Observable<FcdEntity> points, Context context, DeviceIdentification.DeviceData deviceData) {
        throw new UnsupportedOperationException("TODO traffic issue");
    }
}
