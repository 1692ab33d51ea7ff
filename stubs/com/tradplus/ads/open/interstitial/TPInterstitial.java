package com.tradplus.ads.open.interstitial;

import android.content.Context;

import com.tradplus.ads.open.FullScreenAd;

/**
 * Stand-in for the ad SDK's interstitial, on the stand-in network.
 */
public class TPInterstitial extends FullScreenAd<InterstitialAdListener> {

    public TPInterstitial(Context context, String adUnitId) {
        this(context, adUnitId, false);
    }

    public TPInterstitial(Context context, String adUnitId, boolean autoReload) {
        super(adUnitId, autoReload);
    }
}
