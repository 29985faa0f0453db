/*
 * Stand-in for firebase-jobdispatcher's triggers (not served).
 */
package com.firebase.jobdispatcher;

public class JobTrigger {

    public static final class ExecutionWindowTrigger extends JobTrigger {
        private final int mWindowStart;

        ExecutionWindowTrigger(int windowStart) {
            mWindowStart = windowStart;
        }

        public int getWindowStart() {
            return mWindowStart;
        }
    }
}
