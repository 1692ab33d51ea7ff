package com.tradplus.ads.common.util;

import android.content.Context;

/**
 * Stand-in for the ad SDK's resource helper.
 */
public class ResourceUtils {
    public static int getLayoutIdByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }
}
