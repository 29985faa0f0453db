/*
 * Routes each launch either to a notification-driven store call or to the normal startup path.
 * onCreate asks processIntent first; only when it declines does it bump the stored launch counter,
 * maybe post a promo notification, then either open the remembered navigation app or show the
 * chooser layout. The prefs keys DontShow, LastChoice and LaunchCount tie these steps together.
 */
package com.miralin.launchnavigation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

public abstract class AbstractMainActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Notification launches skip counting and the GUI, so they never raise LaunchCount.
        if (!processIntent(getIntent())) {
            int launchCount = increaseStartCounter();
            showNotification(launchCount);
            setGui();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The result is ignored, so a new intent without a positive notify extra does nothing.
        processIntent(intent);
    }

    private void showNotification(int launchCount) {
        boolean dontShowAgain = prefs.getBoolean("DontShow", false);
        boolean isGooglePreferred = "com.google.android.apps.maps".equalsIgnoreCase(prefs.getString("LastChoice", ""));
        // Only users auto-opening Google Maps see the promo, every third launch: count 6 shows it,
        // 7 does not.
        if (dontShowAgain && isGooglePreferred && launchCount % 3 == 0) {
            GuiUtils.showNotification(this, R.string.promo_notification_title, R.string.promo_notification_text);
        }
    }

    /**
     * Increase counter number of the shortcut app activation and store back to the preferences
     */
    private int increaseStartCounter() {
        int launchCount = prefs.getInt("LaunchCount", getResources().getInteger(R.integer.pref_launchcount));
        SharedPreferences.Editor editor = prefs.edit();
        // Pre-increment stores and returns the same new value.
        editor.putInt("LaunchCount", ++launchCount).apply();
        return launchCount;
    }

    /**
     * Decide what path to follow basing on current user settings
     */
    private void setGui() {
        if (prefs.getBoolean("DontShow", false)) {
            String lastApp = prefs.getString("LastChoice", "com.google.android.apps.maps");
            openApp(lastApp);
        } else {
            setContentView(R.layout.activity_main);
        }
    }

    public void onButtonGoogleNav(View v) {
        openApp("com.google.android.apps.maps");
    }

    public void onButtonBrilabexNav(View v) {
        openApp("com.brilabex.aura");
    }

    /**
     * Processing of the notification intent
     * @param intent you wanna work with
     * @return whether the intent is processed
     */
    private boolean processIntent(@Nullable Intent intent) {
        boolean wasProcessed = false;
        // A missing notify extra defaults to 0, meaning not processed.
        if (intent != null && intent.getIntExtra("notify", 0) > 0) {
            openMarket("com.brilabex.aura", true);
            wasProcessed = true;
        }
        return wasProcessed;
    }
}
