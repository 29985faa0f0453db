package android.app; parcelable PendingIntent;
