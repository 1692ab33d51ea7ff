package com.tradplus.ads.common.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the ad SDK's JSON helper. A JSON object becomes a map whose values keep their JSON
 * types; bad JSON throws.
 */
public class Json {
    public static Map<String, Object> jsonStringToMap(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.get(key);
            map.put(key, value == JSONObject.NULL ? null : value);
        }
        return map;
    }
}
