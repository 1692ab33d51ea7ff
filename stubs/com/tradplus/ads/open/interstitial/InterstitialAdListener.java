package com.tradplus.ads.open.interstitial;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;

/**
 * Stand-in for the ad SDK's interstitial listener.
 */
public interface InterstitialAdListener {
    void onAdLoaded(TPAdInfo adInfo);

    void onAdFailed(TPAdError adError);

    void onAdImpression(TPAdInfo adInfo);

    void onAdClicked(TPAdInfo adInfo);

    void onAdClosed(TPAdInfo adInfo);
}
