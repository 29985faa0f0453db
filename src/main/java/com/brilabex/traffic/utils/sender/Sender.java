package com.brilabex.traffic.utils.sender;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.brilabex.identification.DeviceIdentification;
import com.brilabex.identification.Session;

import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * What the senders share: the subscription that feeds them, and sending a JSON payload to the
 * SDK's server by HTTP POST. A payload the server does not accept is kept in the cache folder.
 * <p>
 * The static send methods block: call them off the main thread.
 */
public class Sender {

    private static final String TAG = "Sender";

    private static final String SERVER_URL_KEY = "com.brilabex.traffic.SERVER_URL";

    private static final String CACHE_FOLDER = "brilabex_traffic_cache";

    private static final int TIMEOUT_IN_MILLISECONDS = 10000;

    private static final AtomicInteger sCacheCounter = new AtomicInteger();

    private final Disposable mDisposable;

    public Sender(@NonNull Disposable disposable) {
        mDisposable = disposable;
    }

    public boolean isSubscribed() {
        return !mDisposable.isDisposed();
    }

    public void dispose() {
        mDisposable.dispose();
    }

    /**
     * A payload of the given type carrying the device data and the session id. An expired session
     * is replaced, a valid one refreshed.
     */
    @NonNull
    public static JSONObject createPayload(@NonNull String type, @NonNull DeviceIdentification.DeviceData deviceData) throws JSONException {
        Session session = Session.getInstance();
        if (!session.isValid()) {
            session.reset();
        } else {
            session.refresh();
        }
        JSONObject payload = new JSONObject();
        payload.put("type", type);
        payload.put("sessionId", session.getSessionId());
        payload.put("appId", deviceData.getAppId());
        payload.put("appVersion", deviceData.getAppVersion());
        payload.put("libVersion", deviceData.getLibVersion());
        payload.put("osVersion", deviceData.getOsVersion());
        payload.put("platform", deviceData.getPlatform());
        payload.put("manufacturer", deviceData.getDeviceManufacturer());
        payload.put("deviceName", deviceData.getDeviceName());
        payload.put("deviceId", deviceData.getDeviceId());
        payload.put("advertisingId", deviceData.getAdvertisingId());
        return payload;
    }

    /**
     * Posts the payload and keeps it in the cache when the server does not accept it.
     *
     * @return whether the server accepted it
     */
    public static boolean send(@NonNull Context context, @NonNull JSONObject payload) {
        boolean accepted = post(context, payload);
        if (!accepted) {
            cache(context, payload);
        }
        return accepted;
    }

    /**
     * Posts the payload to the server's path of its type.
     *
     * @return whether the server answered 2xx
     */
    public static boolean post(@NonNull Context context, @NonNull JSONObject payload) {
        String serverUrl = getServerUrl(context);
        if (serverUrl == null) {
            Log.w(TAG, "No " + SERVER_URL_KEY + " meta-data: nothing is sent");
            return false;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(serverUrl + "/" + payload.optString("type")).openConnection();
            connection.setConnectTimeout(TIMEOUT_IN_MILLISECONDS);
            connection.setReadTimeout(TIMEOUT_IN_MILLISECONDS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(payload.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            return code >= 200 && code < 300;
        } catch (IOException e) {
            Log.w(TAG, "Sending failed", e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * @return the folder of cached payloads, made when missing
     */
    @NonNull
    public static File getCacheFolder(@NonNull Context context) {
        File folder = new File(context.getCacheDir(), CACHE_FOLDER);
        //noinspection ResultOfMethodCallIgnored
        folder.mkdirs();
        return folder;
    }

    /**
     * @return the cached payloads' files, none when the folder can't be read
     */
    @NonNull
    public static File[] getCachedFiles(@NonNull Context context) {
        File[] files = getCacheFolder(context).listFiles();
        return files != null ? files : new File[0];
    }

    @Nullable
    public static JSONObject readCached(@NonNull File file) {
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int count = in.read(data, read, data.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            return new JSONObject(new String(data, 0, read, StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Log.w(TAG, "Unreadable cached payload " + file, e);
            return null;
        }
    }

    private static void cache(@NonNull Context context, @NonNull JSONObject payload) {
        File file = new File(getCacheFolder(context),
                System.currentTimeMillis() + "-" + sCacheCounter.incrementAndGet() + ".json");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(payload.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "Caching failed", e);
        }
    }

    @Nullable
    private static String getServerUrl(@NonNull Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData != null ? info.metaData.getString(SERVER_URL_KEY) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
