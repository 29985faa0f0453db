/*
 * Stand-in for firebase-jobdispatcher's job parameters (not served).
 */
package com.firebase.jobdispatcher;

public final class JobParameters {

    private final String mTag;

    JobParameters(String tag) {
        mTag = tag;
    }

    public String getTag() {
        return mTag;
    }
}
