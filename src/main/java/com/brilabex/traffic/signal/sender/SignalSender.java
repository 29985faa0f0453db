package com.brilabex.traffic.signal.sender;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.util.SparseIntArray;

import com.brilabex.identification.DeviceIdentification;
import com.brilabex.traffic.signal.data.DataNetworkState;
import com.brilabex.traffic.signal.data.NetworkMeasurement;
import com.brilabex.traffic.signal.data.SignalInfoEntity;
import com.brilabex.traffic.utils.sender.Sender;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SignalSender {

    private static final String TAG = "SignalSender";

    private SignalSender() {
    }

    /**
     * Sends each entity as a "signal" payload, on the io scheduler.
     */
    public static Sender subscribeTo(Observable<SignalInfoEntity> entities, Context context, DeviceIdentification.DeviceData deviceData) {
        return new Sender(entities
                .observeOn(Schedulers.io())
                .subscribe(entity -> Sender.send(context, toPayload(entity, deviceData)),
                        throwable -> Log.e(TAG, "Signal collection stopped", throwable)));
    }

    private static JSONObject toPayload(SignalInfoEntity entity, DeviceIdentification.DeviceData deviceData) throws JSONException {
        JSONArray registeredCells = new JSONArray();
        for (SignalInfoEntity.CellsInfo.RegisteredCell cell : entity.getCellsInfo().getRegisteredCellsInfo()) {
            registeredCells.put(new JSONObject().put("data", toJson(cell.getData())).put("signal", toJson(cell.getSignalData())));
        }
        JSONArray neighbouringCells = new JSONArray();
        for (SignalInfoEntity.CellsInfo.NeighboringCell cell : entity.getCellsInfo().getNeighboringCellsInfo()) {
            neighbouringCells.put(toJson(cell.getData()));
        }
        JSONArray networkStates = new JSONArray();
        for (DataNetworkState state : entity.getNetworkStateList()) {
            networkStates.put(new JSONObject()
                    .put("timestamp", state.getTimeStamp())
                    .put("airplaneOn", state.isAirplaneOn())
                    .put("mobileDataEnabled", state.isMobileDataEnabled())
                    .put("roamingDataEnabled", state.isRoamingDataEnabled())
                    .put("cellRegistered", state.isCellRegistered())
                    .put("registeredCellSignalStrength", state.getRegisteredCellSignalStrength())
                    .put("networkOperatorName", state.getNetworkOperatorName())
                    .put("primaryCellNetworkType", state.getPrimaryCellNetworkType())
                    .put("simState", state.getSimState())
                    .put("connected", state.isConnected())
                    .put("networkDetailedState", state.getNetworkDetailedState())
                    .put("networkExtraInfo", state.getNetworkExtraInfo())
                    .put("networkType", state.getNetworkType())
                    .put("roaming", state.isRoaming())
                    .put("mobileType", state.isMobileType())
                    .put("wifiType", state.isWifiType())
                    .put("phoneState", state.getPhoneState())
                    .put("latency", state.getLatencyReading().measuredLatency)
                    .put("location", toJson(state.getLocation())));
        }
        JSONArray measurements = new JSONArray();
        for (NetworkMeasurement measurement : entity.getNetworkMeasurements()) {
            measurements.put(new JSONObject()
                    .put("timestamp", measurement.getTimeStamp())
                    .put("throughputUp", measurement.getThroughputUp())
                    .put("throughputDown", measurement.getThroughputDown())
                    .put("networkType", measurement.getNetworkType())
                    .put("location", toJson(measurement.getLocation())));
        }
        return Sender.createPayload("signal", deviceData)
                .put("timestamp", entity.getTimeStamp())
                .put("simOperator", entity.getSimOperator())
                .put("subscriberId", entity.getSubscriberId())
                .put("imei", entity.getImei())
                .put("msisdn", entity.getMsisdn())
                .put("networkOperator", entity.getNetworkOperator())
                .put("networkType", entity.getPrimaryNetworkType())
                .put("phoneState", entity.getPhoneState())
                .put("signalStrengths", toJson(entity.getSignalStrengths()))
                .put("registeredCells", registeredCells)
                .put("neighbouringCells", neighbouringCells)
                .put("networkStates", networkStates)
                .put("measurements", measurements)
                .put("location", toJson(entity.getLocation()))
                .put("locationTimeOffset", entity.getLocationTimeOffset())
                .put("countryCode", entity.getCountryCode());
    }

    /**
     * @return the map as an object of key to value, null for null
     */
    private static JSONObject toJson(SparseIntArray values) throws JSONException {
        if (values == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        for (int i = 0; i < values.size(); i++) {
            json.put(String.valueOf(values.keyAt(i)), values.valueAt(i));
        }
        return json;
    }

    private static JSONObject toJson(Location location) throws JSONException {
        return location == null ? null : new JSONObject()
                .put("lat", location.getLatitude())
                .put("lon", location.getLongitude())
                .put("accuracy", location.getAccuracy());
    }
}
