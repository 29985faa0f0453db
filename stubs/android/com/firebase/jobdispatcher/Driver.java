/*
 * Stand-in for firebase-jobdispatcher's driver (not served): the scheduler behind a dispatcher.
 */
package com.firebase.jobdispatcher;

public interface Driver {

    /**
     * @return one of FirebaseJobDispatcher's SCHEDULE_RESULT_* values
     */
    int schedule(Job job);
}
