/*
 * Stand-in for firebase-jobdispatcher's trigger factory (not served).
 */
package com.firebase.jobdispatcher;

public final class Trigger {

    public static final JobTrigger.ExecutionWindowTrigger NOW = new JobTrigger.ExecutionWindowTrigger(0);

    private Trigger() {
    }

    /**
     * @param windowStart seconds from scheduling until the job may run
     * @param windowEnd   seconds from scheduling until the job must have run
     */
    public static JobTrigger.ExecutionWindowTrigger executionWindow(int windowStart, int windowEnd) {
        if (windowStart < 0 || windowEnd < windowStart) {
            throw new IllegalArgumentException("Invalid execution window");
        }
        // windowEnd is only checked and then dropped, while the library's trigger keeps it.
        return new JobTrigger.ExecutionWindowTrigger(windowStart);
    }
}
