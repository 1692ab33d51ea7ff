package com.tradplus.ads.mobileads.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad SDK's traffic segments: it keeps the custom maps, the app's and each
 * placement's.
 */
public class SegmentUtils {
    private static final String TAG = "SegmentUtils";
    private static Map<String, Object> customMap;
    private static final Map<String, Map<String, Object>> placementCustomMaps = new HashMap<>();

    public static void initCustomMap(Map<String, Object> map) {
        customMap = map;
        Log.i(TAG, "initCustomMap: " + map);
    }

    public static void initPlacementCustomMap(String placementId, Map<String, Object> map) {
        placementCustomMaps.put(placementId, map);
        Log.i(TAG, "initPlacementCustomMap: " + placementId + " " + map);
    }
}
