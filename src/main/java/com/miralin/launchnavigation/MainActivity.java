package com.miralin.launchnavigation;

/**
 * The launcher activity.
 */
public class MainActivity extends AbstractMainActivity {
}
