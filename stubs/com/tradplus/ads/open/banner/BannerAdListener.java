package com.tradplus.ads.open.banner;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;

/**
 * Stand-in for the ad SDK's banner listener.
 */
public interface BannerAdListener {
    void onAdLoaded(TPAdInfo adInfo);

    void onAdLoadFailed(TPAdError adError);

    void onAdImpression(TPAdInfo adInfo);

    void onAdClicked(TPAdInfo adInfo);

    void onAdClosed(TPAdInfo adInfo);
}
