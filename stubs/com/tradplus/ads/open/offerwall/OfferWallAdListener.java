package com.tradplus.ads.open.offerwall;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;

/**
 * Stand-in for the ad SDK's offer wall listener.
 */
public interface OfferWallAdListener {
    void onAdLoaded(TPAdInfo adInfo);

    void onAdFailed(TPAdError adError);

    void onAdImpression(TPAdInfo adInfo);

    void onAdClicked(TPAdInfo adInfo);

    void onAdReward(TPAdInfo adInfo);

    void onAdClosed(TPAdInfo adInfo);
}
