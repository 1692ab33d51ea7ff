package com.tradplus.ads.open.nativead;

import android.content.Context;

import com.tradplus.ads.open.banner.TPBanner;

/**
 * Stand-in for the ad SDK's native banner view: a stand-in banner whose ad can be held back until
 * showAd.
 */
public class TPNativeBanner extends TPBanner {

    public TPNativeBanner(Context context) {
        super(context);
        adColour = 0xFF00695C;
    }

    public void closeAutoShow() {
        autoShow = false;
    }

    public void showAd() {
        showPlaceholder();
    }
}
