package com.tradplus.ads.open.offerwall;

import android.app.Activity;
import android.content.Context;

import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.FullScreenAd;

/**
 * Stand-in for the ad SDK's offer wall, on the stand-in network.
 */
public class TPOfferWall extends FullScreenAd<OfferWallAdListener> {

    public TPOfferWall(Context context, String adUnitId, boolean autoReload) {
        super(adUnitId, autoReload);
    }

    public void entryAdScenario() {
        entryAdScenario("");
    }

    public void showAd(Activity activity) {
        showAd(activity, "");
    }

    @Override
    protected void onReward(TPAdInfo adInfo) {
        adListener.onAdReward(adInfo);
    }
}
