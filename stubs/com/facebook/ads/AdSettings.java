package com.facebook.ads;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the optional Audience Network SDK's settings, which the plug-in reaches by
 * reflection. It keeps the test device ids that it is given.
 */
public class AdSettings {
    private static final Set<String> testDevices = new HashSet<>();

    public static void addTestDevice(String deviceIdHash) {
        testDevices.add(deviceIdHash);
        Log.i("AdSettings", "addTestDevice: " + deviceIdHash);
    }
}
