package com.brilabex.traffic;

interface ITrafficDataServiceCallback {
    void onPermissionNotGranted(String permission);
}
