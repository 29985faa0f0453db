/*
 * Stand-in for Play services' one-off task (play-services-gcm, not served): runs once when its
 * execution window opens.
 */
package com.google.android.gms.gcm;

public class OneoffTask extends Task {

    private final long mWindowStart;

    private OneoffTask(Builder builder) {
        super(builder);
        mWindowStart = builder.mWindowStart;
    }

    @Override
    long getFirstDelayInSeconds() {
        return mWindowStart;
    }

    public static class Builder extends Task.Builder<Builder> {
        private long mWindowStart = -1;

        public Builder setExecutionWindow(long windowStartDelaySeconds, long windowEndDelaySeconds) {
            if (windowStartDelaySeconds < 0 || windowEndDelaySeconds < windowStartDelaySeconds) {
                throw new IllegalArgumentException("Invalid execution window");
            }
            // The end is only checked, not kept; Play services also runs the task no later than
            // that end.
            mWindowStart = windowStartDelaySeconds;
            return this;
        }

        @Override
        public OneoffTask build() {
            if (mWindowStart < 0) {
                throw new IllegalArgumentException("A one-off task needs an execution window");
            }
            return new OneoffTask(this);
        }
    }
}
