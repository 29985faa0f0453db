/*
 * Stand-in for firebase-jobdispatcher's job (not served): a service to start, its tag and trigger.
 */
package com.firebase.jobdispatcher;

import java.util.ArrayList;
import java.util.List;

public final class Job {

    private final String mService;
    private final String mTag;
    private final boolean mRecurring;
    private final JobTrigger.ExecutionWindowTrigger mTrigger;

    private Job(Builder builder) {
        mService = builder.mService.getName();
        mTag = builder.mTag;
        mRecurring = builder.mRecurring;
        mTrigger = builder.mTrigger;
    }

    public String getService() {
        return mService;
    }

    public String getTag() {
        return mTag;
    }

    public boolean isRecurring() {
        return mRecurring;
    }

    public JobTrigger.ExecutionWindowTrigger getTrigger() {
        return mTrigger;
    }

    public static final class Builder {
        private Class<? extends JobService> mService;
        private String mTag;
        private boolean mRecurring;
        private JobTrigger.ExecutionWindowTrigger mTrigger = Trigger.NOW;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            mService = service;
            return this;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            mRecurring = recurring;
            return this;
        }

        public Builder setTrigger(JobTrigger.ExecutionWindowTrigger trigger) {
            mTrigger = trigger;
            return this;
        }

        /**
         * @throws ValidationEnforcer.ValidationException without a service or tag, or for a
         *                                                recurring job that starts at once
         */
        public Job build() {
            List<String> errors = new ArrayList<>();
            if (mService == null) {
                errors.add("Service can't be null");
            }
            if (mTag == null || mTag.isEmpty()) {
                errors.add("Tag can't be empty");
            }
            if (mRecurring && mTrigger.getWindowStart() <= 0) {
                errors.add("A recurring job needs a window that starts later");
            }
            if (!errors.isEmpty()) {
                throw new ValidationEnforcer.ValidationException("JobParameters is invalid", errors);
            }
            return new Job(this);
        }
    }
}
