package com.tradplus.ads.common.serialization;

import com.google.gson.Gson;

/**
 * Stand-in for the ad SDK's serializer; it hands on to Gson.
 */
public class JSON {
    private static final Gson gson = new Gson();

    public static String toJSONString(Object object) {
        return gson.toJson(object);
    }
}
