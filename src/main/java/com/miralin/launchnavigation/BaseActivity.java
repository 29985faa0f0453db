package com.miralin.launchnavigation;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

public abstract class BaseActivity extends Activity {

    /**
     * The app's settings, ready once onCreate of this class has run.
     */
    protected SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Remembers the app (and, when the chooser is shown, its "don't show again" box), then opens
     * the app, or its market page when it is not installed.
     */
    protected void openApp(String packageName) {
        SharedPreferences.Editor editor = prefs.edit().putString("LastChoice", packageName);
        CheckBox dontShow = findViewById(R.id.dont_show);
        if (dontShow != null) {
            editor.putBoolean("DontShow", dontShow.isChecked());
        }
        editor.apply();

        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            startActivity(launchIntent);
            finish();
        } else {
            openMarket(packageName, true);
        }
    }

    protected void openMarket(String packageName, boolean finish) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        if (finish) {
            finish();
        }
    }
}
