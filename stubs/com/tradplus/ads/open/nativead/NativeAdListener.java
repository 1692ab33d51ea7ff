package com.tradplus.ads.open.nativead;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.base.bean.TPBaseAd;

/**
 * Stand-in for the ad SDK's native ad listener.
 */
public interface NativeAdListener {
    void onAdLoaded(TPAdInfo adInfo, TPBaseAd ad);

    void onAdLoadFailed(TPAdError adError);

    void onAdImpression(TPAdInfo adInfo);

    void onAdClicked(TPAdInfo adInfo);

    void onAdClosed(TPAdInfo adInfo);
}
