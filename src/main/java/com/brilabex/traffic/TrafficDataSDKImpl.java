package com.brilabex.traffic;

import android.content.Context;

/**
 * The SDK instance that {@link TrafficDataSDK} creates; all its behaviour is in {@link SDKBase}.
 */
class TrafficDataSDKImpl extends SDKBase {

    TrafficDataSDKImpl(Context context) {
        super(context);
    }
}
