package com.brilabex.traffic.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.PrecisionModel;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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

        /**
         * Peak rates in kbit/s of the network types, {down, up}; a type not listed carries nothing.
         */
        private static float[] getMaxThroughput(int networkType) {
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return new float[]{171.2f, 171.2f};
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return new float[]{473.6f, 473.6f};
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return new float[]{153.6f, 153.6f};
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return new float[]{384f, 384f};
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return new float[]{2800f, 2200f};
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return new float[]{2457.6f, 153.6f};
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return new float[]{3100f, 1800f};
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return new float[]{14700f, 5400f};
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return new float[]{14400f, 384f};
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return new float[]{14400f, 5760f};
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return new float[]{42200f, 11500f};
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return new float[]{1000000f, 150000f};
                case TelephonyManager.NETWORK_TYPE_NR:
                    return new float[]{20000000f, 10000000f};
                default:
                    return new float[]{0f, 0f};
            }
        }

        private static float validate(float throughput, float max) {
            return throughput > 0 && throughput <= max ? throughput : 0;
        }

        /**
         * @return the cell type of SignalInfoEntity: 1 GSM, 2 WCDMA, 3 LTE, 0 any other
         */
        public static int getCellType(int networkType) {
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return 1;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return 2;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return 3;
                default:
                    return 0;
            }
        }

        public static boolean isMobileDataActive(ConnectivityManager connectivityManager) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && info.isConnected();
        }

        /**
         * @return the upload rate in kbit/s when above 0 and within the network type's peak, else 0
         */
        public static float getValidatedThroughputUp(int networkType, float throughput) {
            return validate(throughput, getMaxThroughput(networkType)[1]);
        }

        /**
         * @return the download rate in kbit/s when above 0 and within the network type's peak, else 0
         */
        public static float getValidatedThroughputDown(int networkType, float throughput) {
            return validate(throughput, getMaxThroughput(networkType)[0]);
        }
    }

    public static final class Geometry {

        private static final String TAG = "Geometry";

        /**
         * One country a line: its ISO code, a space and its outline as a WKT polygon.
         */
        private static final String COUNTRIES_ASSET = "countries.wkt";

        public interface OnGeometryReadyListener {
            void onGeometryReady(Geometry geometry);

            void onGeometryFailed();
        }

        private final GeometryFactory mFactory;

        private final Map<String, org.locationtech.jts.geom.Geometry> mCountries = new LinkedHashMap<>();

        private Geometry(int srid) {
            mFactory = new GeometryFactory(new PrecisionModel(), srid);
        }

        /**
         * Reads the countries' outlines off the main thread and reports on the main thread.
         */
        public static void obtainAsync(AssetManager assets, int srid, OnGeometryReadyListener listener) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Single.fromCallable(() -> read(assets, srid))
                    .subscribeOn(Schedulers.io())
                    .subscribe(geometry -> mainHandler.post(() -> listener.onGeometryReady(geometry)), throwable -> {
                        Log.e(TAG, "Countries' geometry not read", throwable);
                        mainHandler.post(listener::onGeometryFailed);
                    });
        }

        private static Geometry read(AssetManager assets, int srid) throws IOException, ParseException {
            Geometry geometry = new Geometry(srid);
            WKTReader reader = new WKTReader(geometry.mFactory);
            try (BufferedReader in = new BufferedReader(new InputStreamReader(assets.open(COUNTRIES_ASSET), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    String[] codeAndPolygon = line.split(" ", 2);
                    geometry.mCountries.put(codeAndPolygon[0], reader.read(codeAndPolygon[1]));
                }
            }
            return geometry;
        }
    }

    public static final class Location {

        @Nullable
        public static String getCountryCode(@Nullable Geometry geometry, android.location.Location location) {
            if (geometry != null) {
                Point point = geometry.mFactory.createPoint(new Coordinate(location.getLongitude(), location.getLatitude()));
                for (Map.Entry<String, org.locationtech.jts.geom.Geometry> country : geometry.mCountries.entrySet()) {
                    if (country.getValue().contains(point)) {
                        return country.getKey();
                    }
                }
            }
            return null;
        }

        @Nullable
        public static String getCountryCodeUsingGeocoder(Context context, android.location.Location location) {
            try {
                List<Address> addresses = new Geocoder(context, Locale.ENGLISH).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                return addresses != null && !addresses.isEmpty() ? addresses.get(0).getCountryCode() : null;
            } catch (IOException e) {
                Log.w("Location", "Geocoder failed", e);
                return null;
            }
        }
    }
}
