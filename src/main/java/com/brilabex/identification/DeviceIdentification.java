package com.brilabex.identification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.brilabex.common.utils.SecurityUtils;
import com.brilabex.common.utils.WordUtils;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class DeviceIdentification {

    private static final String APP_ID_KEY = "com.brilabex.traffic.APP_ID";
    private static final DeviceData sDeviceData = new DeviceData();

    public static Single<DeviceData> observeDeviceData(@NonNull final Context context) {
        // Runs off the caller's thread because the first call fetches the advertising id, which
        // blocks and fails on the main thread.
        return Single.<DeviceData>create(emitter -> emitter.onSuccess(getDeviceData(context)))
                .subscribeOn(Schedulers.computation());
    }

    public static DeviceData getDeviceData(@NonNull Context context) {
        String libVersion = "1.0";

        // VERSION_NAME of the BuildConfig in the context's package, if available
        try {
            // Resolved from the package of the context's runtime class, not from its application
            // package name. Any failure, including a null package, keeps the default "1.0".
            Class<?> buildConfigClass = Class.forName(context.getClass().getPackage().getName() + ".BuildConfig");
            Field libVersionField = buildConfigClass.getField("VERSION_NAME");
            libVersion = (String) libVersionField.get(null);
        } catch (Exception ignored) {
        }

        // One shared instance is filled at most once under this lock. Later calls return it
        // unchanged, so a different context or library version passed after the first success has
        // no effect.
        synchronized (sDeviceData) {
            if (!sDeviceData.mIsInitialized) {
                sDeviceData.init(context, libVersion);
            }
        }

        return sDeviceData;
    }

    @SuppressLint("HardwareIds")
    private static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    private static String getDeviceManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        // Matches any case, so "htc" or "Htc" becomes "HTC" before capitalizing and stays fully
        // uppercase.
        if (manufacturer.toLowerCase(Locale.ENGLISH).equals("htc")) {
            manufacturer = manufacturer.toUpperCase(Locale.ENGLISH);
        }
        return WordUtils.capitalize(manufacturer);
    }

    private static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Drops a repeated manufacturer prefix. For example, manufacturer "Sony" and model "Sony
        // G8341" give "G8341". The match is case-sensitive.
        if (model.startsWith(manufacturer)) {
            return model.substring(manufacturer.length()).trim();
        } else {
            return model;
        }
    }

    private static String getAppId(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);

            // metaData is null when the manifest declares no meta-data at all.
            if (applicationInfo.metaData != null && applicationInfo.metaData.containsKey(APP_ID_KEY)) {
                return applicationInfo.metaData.getString(APP_ID_KEY);
            } else {
                throw new IllegalStateException("No " + APP_ID_KEY + " metadata found");
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("No " + APP_ID_KEY + " metadata found", e);
        }
    }

    public static class DeviceData {

        private String mAppVersion;

        private String mLibVersion;

        private String mPlatform;

        private String mOsVersion;

        private String mDeviceManufacturer;

        private String mDeviceName;

        private String mAppId;

        private String mDeviceId;

        private String mAdvertisingId;

        private boolean mIsInitialized = false;

        private DeviceData() {

        }

        public String getAppVersion() {
            checkInitialized();
            return mAppVersion;
        }

        public String getLibVersion() {
            checkInitialized();
            return mLibVersion;
        }

        public String getPlatform() {
            checkInitialized();
            return mPlatform;
        }

        public String getOsVersion() {
            checkInitialized();
            return mOsVersion;
        }

        public String getDeviceManufacturer() {
            return mDeviceManufacturer;
        }

        public String getDeviceName() {
            checkInitialized();
            return mDeviceName;
        }

        public String getAppId() {
            return mAppId;
        }

        public String getDeviceId() {
            checkInitialized();
            return mDeviceId;
        }

        public String getAdvertisingId() {
            checkInitialized();
            return mAdvertisingId;
        }

        private void init(Context context, @NonNull String libVersion) {
            try {
                mAppVersion = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0)
                        .versionName;
            } catch (PackageManager.NameNotFoundException e) {
                mAppVersion = "N/A";
            }

            mLibVersion = libVersion;
            mPlatform = "Android";
            mOsVersion = Build.VERSION.RELEASE;
            mDeviceName = DeviceIdentification.getDeviceName();
            mDeviceManufacturer = DeviceIdentification.getDeviceManufacturer();
            // Throws IllegalStateException when the manifest lacks the app id meta-data. It
            // escapes init before the flag is set, so the next call retries from scratch.
            mAppId = DeviceIdentification.getAppId(context);

            try {
                // The identifier is kept only as an MD5 digest of ANDROID_ID, or "N/A" when the
                // digest cannot be computed.
                mDeviceId = SecurityUtils.md5Hash(DeviceIdentification.getAndroidId(context), "MD5");
            } catch (NoSuchAlgorithmException e) {
                Log.e("Identification", "Hashing algorithm not available", e);
                mDeviceId = "N/A";
            }

            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                if (info != null) {
                    mAdvertisingId = info.getId();
                } else {
                    mAdvertisingId = "N/A (null AdvertisingIdInfo)";
                }
            } catch (IOException e) {
                mAdvertisingId = "N/A (can't connect)";
            } catch (GooglePlayServicesNotAvailableException e) {
                mAdvertisingId = "N/A (Play Services unavailable)";
            } catch (GooglePlayServicesRepairableException e) {
                mAdvertisingId = "N/A (Play Services not ready)";
            } catch (IllegalStateException e) {
                mAdvertisingId = "N/A";
                Log.e("Identification", "Getting Advertising Id on main thread", e);
            }

            // Set last so that a partially filled instance is never reported as ready.
            mIsInitialized = true;
        }

        private void checkInitialized() {
            if (!mIsInitialized)
                throw new IllegalStateException("DeviceData not initialized");
        }
    }
}
