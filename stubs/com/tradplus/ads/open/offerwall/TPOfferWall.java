package com.tradplus.ads.open.offerwall;

import android.app.Activity;
import android.content.Context;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.FullScreenAd;

/**
 * Stand-in for the ad SDK's offer wall, on the stand-in network.
 */
public class TPOfferWall extends FullScreenAd {
    private OfferWallAdListener adListener;

    public TPOfferWall(Context context, String adUnitId, boolean autoReload) {
        super(adUnitId, autoReload);
    }

    public void setAdListener(OfferWallAdListener listener) {
        adListener = listener;
    }

    public void entryAdScenario() {
        entryAdScenario("");
    }

    public void showAd(Activity activity) {
        showAd(activity, "");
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
    protected void onReward(TPAdInfo adInfo) {
        adListener.onAdReward(adInfo);
    }

    @Override
    protected void onClosed(TPAdInfo adInfo) {
        adListener.onAdClosed(adInfo);
    }
}
