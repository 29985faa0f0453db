package com.brilabex.identification;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.brilabex.traffic.TrafficDataSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private static final long MINUTES_20 = 20 * 60 * 1000L;

    @After
    public void tearDown() {
        TrafficDataSDK.stop();
    }

    @Test
    public void sessionLastsTwentyMinutesAndResetGivesNewId() {
        Session session = Session.getInstance();
        session.reset();
        String id = session.getSessionId();

        SystemClock.sleep(MINUTES_20);
        assertTrue(session.isValid());

        SystemClock.sleep(1);
        assertFalse(session.isValid());
        session.reset();
        assertTrue(session.isValid());
        assertNotEquals(id, session.getSessionId());
    }
}
