/*
 * Stand-in for Play services' periodic task (play-services-gcm, not served): runs at the end of
 * each period.
 */
package com.google.android.gms.gcm;

public class PeriodicTask extends Task {

    private final long mPeriod;

    private PeriodicTask(Builder builder) {
        super(builder);
        mPeriod = builder.mPeriod;
    }

    public long getPeriod() {
        return mPeriod;
    }

    @Override
    long getFirstDelayInSeconds() {
        return mPeriod;
    }

    public static class Builder extends Task.Builder<Builder> {
        private long mPeriod;

        public Builder setPeriod(long periodInSeconds) {
            mPeriod = periodInSeconds;
            return this;
        }

        @Override
        public PeriodicTask build() {
            if (mPeriod <= 0) {
                throw new IllegalArgumentException("A periodic task needs a period");
            }
            return new PeriodicTask(this);
        }
    }
}
