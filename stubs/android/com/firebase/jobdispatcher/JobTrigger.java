/*
 * Stand-in for firebase-jobdispatcher's triggers (not served).
 */
package com.firebase.jobdispatcher;

public class JobTrigger {

    public static final class ExecutionWindowTrigger extends JobTrigger {
        private final int mWindowStart;
        private final int mWindowEnd;

        ExecutionWindowTrigger(int windowStart, int windowEnd) {
            mWindowStart = windowStart;
            mWindowEnd = windowEnd;
        }

        public int getWindowStart() {
            return mWindowStart;
        }

        public int getWindowEnd() {
            return mWindowEnd;
        }
    }
}
