package com.miralin.launchnavigation;

import android.support.multidex.MultiDexApplication;

import com.brilabex.traffic.TrafficDataSDK;

public class NavigationShortcutApplication extends MultiDexApplication {

    /**
     * Runs once per process, before any activity of this app is created.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // init of Brilabex library for traffic info
        TrafficDataSDK.initialize( this );
    }
}
