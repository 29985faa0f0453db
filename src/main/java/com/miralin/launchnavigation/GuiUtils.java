package com.miralin.launchnavigation;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public final class GuiUtils {

    public static final int PROMO_NOTIFICATION_ID = 1;

    private GuiUtils() {
    }

    /**
     * Posts the promo notification; tapping it brings the calling activity back with the
     * "notify" extra.
     */
    public static void showNotification(Context context, int titleRes, int textRes) {
        Intent intent = new Intent(context, context.getClass())
                .putExtra("notify", 1)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, PROMO_NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(titleRes))
                .setContentText(context.getString(textRes))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(PROMO_NOTIFICATION_ID, builder.build());
    }
}
