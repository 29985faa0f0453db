/*
 * Stand-in for Play services' scheduled task (play-services-gcm, not served): what a task holds.
 */
package com.google.android.gms.gcm;

public abstract class Task {

    private final String mServiceName;
    private final String mTag;
    private final boolean mUpdateCurrent;

    Task(Builder<?> builder) {
        if (builder.mService == null || builder.mTag == null) {
            throw new IllegalArgumentException("A task needs a service and a tag");
        }
        mServiceName = builder.mService.getName();
        mTag = builder.mTag;
        mUpdateCurrent = builder.mUpdateCurrent;
    }

    public String getServiceName() {
        return mServiceName;
    }

    public String getTag() {
        return mTag;
    }

    public boolean isUpdateCurrent() {
        return mUpdateCurrent;
    }

    /**
     * Seconds from scheduling until the task first runs.
     */
    abstract long getFirstDelayInSeconds();

    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B>> {
        Class<? extends GcmTaskService> mService;
        String mTag;
        boolean mUpdateCurrent;

        public B setService(Class<? extends GcmTaskService> service) {
            mService = service;
            return (B) this;
        }

        public B setTag(String tag) {
            mTag = tag;
            return (B) this;
        }

        public B setUpdateCurrent(boolean updateCurrent) {
            mUpdateCurrent = updateCurrent;
            return (B) this;
        }

        /**
         * Tasks here live as long as the process: nothing to keep.
         */
        public B setPersisted(boolean persisted) {
            return (B) this;
        }

        /**
         * The task runs when its window opens, whatever the network.
         */
        public B setRequiredNetwork(int requiredNetwork) {
            return (B) this;
        }

        public abstract Task build();
    }
}
