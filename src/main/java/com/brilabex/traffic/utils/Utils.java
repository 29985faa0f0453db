package com.brilabex.traffic.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

public final class Utils {

    private Utils() {
    }

    public static final class Api {

        /**
         * The lowest API level the SDK collects on.
         */
        private static final int MIN_API_LEVEL = Build.VERSION_CODES.JELLY_BEAN;

        public static boolean isSatisfied() {
            return Build.VERSION.SDK_INT >= MIN_API_LEVEL;
        }
    }

    public static final class Permissions {

        public static boolean isPermissionGranted(@NonNull Context context, @NonNull String permission) {
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
    }

    public static final class Conversion {

        /**
         * The SDK's own epoch, 2015-01-01T00:00:00Z, in unix milliseconds: seconds since then fit an int.
         */
        static final long BRILABEX_EPOCH_IN_MILLIS = 1420070400000L;

        public static int unixTimeInMillisToBrilabexTimeInSeconds(long unixTimeInMillis) {
            return (int) ((unixTimeInMillis - BRILABEX_EPOCH_IN_MILLIS) / 1000L);
        }
    }

    public static final class Network {

        public static int getCellType(int networkType) {
            throw new UnsupportedOperationException("TODO signal issue");
        }

        public static boolean isMobileDataActive(ConnectivityManager connectivityManager) {
            throw new UnsupportedOperationException("TODO signal issue");
        }

        public static float getValidatedThroughputUp(int networkType, float throughput) {
            throw new UnsupportedOperationException("TODO signal issue");
        }

        public static float getValidatedThroughputDown(int networkType, float throughput) {
            throw new UnsupportedOperationException("TODO signal issue");
        }
    }

    public static final class Geometry {

        public interface OnGeometryReadyListener {
            void onGeometryReady(Geometry geometry);

            void onGeometryFailed();
        }

        public static void obtainAsync(AssetManager assets, int srid, OnGeometryReadyListener listener) {
            throw new UnsupportedOperationException("TODO traffic issue");
        }
    }

    public static final class Location {

        @Nullable
        public static String getCountryCode(@Nullable Geometry geometry, android.location.Location location) {
            throw new UnsupportedOperationException("TODO traffic issue");
        }

        @Nullable
        public static String getCountryCodeUsingGeocoder(Context context, android.location.Location location) {
            throw new UnsupportedOperationException("TODO traffic issue");
        }
    }
}
