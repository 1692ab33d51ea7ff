package com.tradplus.ads.open.interstitial;

import android.content.Context;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.FullScreenAd;

/**
 * Stand-in for the ad SDK's interstitial, on the stand-in network.
 */
public class TPInterstitial extends FullScreenAd {
    private InterstitialAdListener adListener;

    public TPInterstitial(Context context, String adUnitId) {
        this(context, adUnitId, false);
    }

    public TPInterstitial(Context context, String adUnitId, boolean autoReload) {
        super(adUnitId, autoReload);
    }

    public void setAdListener(InterstitialAdListener listener) {
        adListener = listener;
    }

    @Override
    protected void onLoaded(TPAdInfo adInfo) {
        adListener.onAdLoaded(adInfo);
    }

    @Override
    protected void onFailed(TPAdError adError) {
        adListener.onAdFailed(adError);
    }

    @Override
    protected void onImpression(TPAdInfo adInfo) {
        adListener.onAdImpression(adInfo);
    }

    @Override
    protected void onClicked(TPAdInfo adInfo) {
        adListener.onAdClicked(adInfo);
    }

    @Override
    protected void onClosed(TPAdInfo adInfo) {
        adListener.onAdClosed(adInfo);
    }
}
