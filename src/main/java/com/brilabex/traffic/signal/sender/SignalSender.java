package com.brilabex.traffic.signal.sender;

import android.content.Context;

import com.brilabex.identification.DeviceIdentification;
import com.brilabex.traffic.signal.data.SignalInfoEntity;
import com.brilabex.traffic.utils.sender.Sender;

import io.reactivex.Observable;

public final class SignalSender {

    private SignalSender() {
    }

    public static Sender subscribeTo(Observable<SignalInfoEntity> entities, Context context, DeviceIdentification.DeviceData deviceData) {
        throw new UnsupportedOperationException("TODO signal issue");
    }
}
