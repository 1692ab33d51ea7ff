package com.tradplus.ads.common.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Stand-in for the ad SDK's screen helper.
 */
public class ScreenUtil {
    // Position codes 0 to 6: top-left, top-centre, top-right, centre, bottom-left, bottom-centre,
    // bottom-right.
    private static final int[] GRAVITIES = {
            Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.TOP | Gravity.RIGHT,
            Gravity.CENTER,
            Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM | Gravity.RIGHT};

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Returns the given layout, or a new one when null, out of any parent so that it can be added
     * again, with the gravity of the position code.
     */
    public static RelativeLayout prepLayout(int position, RelativeLayout layout, Activity activity) {
        if (layout == null) {
            layout = new RelativeLayout(activity);
        } else if (layout.getParent() != null) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
        layout.setGravity(GRAVITIES[position]);
        return layout;
    }
}
