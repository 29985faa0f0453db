package com.brilabex.traffic;

import android.app.PendingIntent;
import android.graphics.Bitmap;

interface INotificationConfiguration {
    String getNotificationTitle();
    String getNotificationContent();
    PendingIntent getPendingIntent();
    int getNotificationSmallIcon();
    Bitmap getNotificationLargeIcon();
    String getActionTitle();
    PendingIntent getActionButtonPendingIntent();
}
