package com.brilabex.traffic;

import com.brilabex.traffic.INotificationConfiguration;
import com.brilabex.traffic.ITrafficDataServiceCallback;

interface ITrafficDataService {
    int getPid();
    boolean isForeground();
    void startForeground(INotificationConfiguration configuration);
    void stopForeground();
    int registerServiceCallback(ITrafficDataServiceCallback callback);
    void unregisterServiceCallback(int callbackId);
}
