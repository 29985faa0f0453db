package com.miralin.launchnavigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.brilabex.traffic.TrafficDataSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String GOOGLE = "com.google.android.apps.maps";
    private static final String AURA = "com.brilabex.aura";

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @After
    public void tearDown() {
        TrafficDataSDK.stop();
    }

    @Test
    public void firstLaunchCountsAndShowsChooser() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(1, prefs.getInt("LaunchCount", 0));
        assertFalse(((CheckBox) activity.findViewById(R.id.dont_show)).isChecked());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void buttonsOpenInstalledAppOrMarketPageAndRememberChoice() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onButtonBrilabexNav(null);

        assertMarketPage(AURA);
        assertTrue(activity.isFinishing());
        assertEquals(AURA, prefs.getString("LastChoice", null));
        assertFalse(prefs.getBoolean("DontShow", true));

        installLauncherActivity(GOOGLE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.dont_show).performClick();
        activity.findViewById(R.id.button_google_nav).performClick();

        assertEquals(GOOGLE + ".Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(GOOGLE, prefs.getString("LastChoice", null));
        assertTrue(prefs.getBoolean("DontShow", false));
    }

    @Test
    public void dontShowOpensRememberedAppAtOnce() throws Exception {
        installLauncherActivity(AURA);
        prefs.edit().putBoolean("DontShow", true).putString("LastChoice", AURA).commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(AURA, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(activity.isFinishing());
        assertNull(activity.findViewById(R.id.dont_show));
    }

    @Test
    public void promoNotificationOnEveryThirdLaunchOfGoogleMapsUser() {
        prefs.edit().putBoolean("DontShow", true).putString("LastChoice", GOOGLE).commit();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        for (int launch = 1; launch <= 3; launch++) {
            assertEquals(0, shadowOf(manager).size());
            Robolectric.buildActivity(MainActivity.class).setup();
            assertMarketPage(GOOGLE);
        }

        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(1, shadowOf(manager).size());
        assertEquals(app.getString(R.string.promo_notification_title), shadowOf(notification).getContentTitle());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(1, tap.getIntExtra("notify", 0));
    }

    @Test
    public void notifyIntentOpensAuraMarketPageWithoutCounting() {
        Intent notify = new Intent(app, MainActivity.class).putExtra("notify", 1);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, notify).setup().get();
        assertMarketPage(AURA);
        assertTrue(activity.isFinishing());
        assertFalse(prefs.contains("LaunchCount"));

        ActivityController<MainActivity> chooser = Robolectric.buildActivity(MainActivity.class).setup();
        chooser.newIntent(notify);
        assertMarketPage(AURA);
        assertTrue(chooser.get().isFinishing());
        assertEquals(1, prefs.getInt("LaunchCount", 0));
    }

    private void installLauncherActivity(String packageName) throws Exception {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private void assertMarketPage(String packageName) {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=" + packageName, started.getDataString());
    }
}
