package com.brilabex.identification;

import android.os.SystemClock;
import android.support.annotation.NonNull;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class Session {

    private static final long MILLISECONDS_IN_20_MINUTES = TimeUnit.MINUTES.toMillis(20);

    /**
     * Uses elapsedRealtime so that wall-clock changes do not shorten or extend a session.
     */
    private static final Session sSession = new Session(SystemClock.elapsedRealtime());

    private String mSessionId;

    private long mLastTimeStamp;

    private Session(long now) {
        reset(now);
    }

    public static Session getInstance() {
        return sSession;
    }

    public boolean isValid() {
        return isValid(SystemClock.elapsedRealtime());
    }

    /**
     * Valid up to and including 20 minutes after the last refresh. For example, a last refresh at
     * 1,000,000 ms stays valid through 2,200,000 ms.
     */
    public synchronized boolean isValid(long timeStamp) {
        return mLastTimeStamp + MILLISECONDS_IN_20_MINUTES >= timeStamp;
    }

    private void refreshTimeStamp(long now) {
        mLastTimeStamp = now;
    }

    public synchronized void reset() {
        reset(SystemClock.elapsedRealtime());
    }

    public synchronized void reset(long timestamp) {
        // A new 32-character hex id without dashes.
        mSessionId = UUID.randomUUID().toString().replace("-", "");
        refreshTimeStamp(timestamp);
    }

    @NonNull
    public synchronized String getSessionId() {
        return mSessionId;
    }

    public synchronized void refresh() {
        refresh(SystemClock.elapsedRealtime());
    }

    public synchronized void refresh(long timeStamp) {
        refreshTimeStamp(timeStamp);
    }
}
