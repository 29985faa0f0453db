/*
 * Stand-in for Play services' task parameters (play-services-gcm, not served).
 */
package com.google.android.gms.gcm;

public class TaskParams {

    private final String mTag;

    public TaskParams(String tag) {
        mTag = tag;
    }

    public String getTag() {
        return mTag;
    }
}
