package com.tradplus.ads.open.reward;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;

/**
 * Stand-in for the ad SDK's rewarded video listener.
 */
public interface RewardAdListener {
    void onAdLoaded(TPAdInfo adInfo);

    void onAdFailed(TPAdError adError);

    void onAdImpression(TPAdInfo adInfo);

    void onAdClicked(TPAdInfo adInfo);

    void onAdReward(TPAdInfo adInfo);

    void onAdVideoError(TPAdInfo adInfo);

    void onAdClosed(TPAdInfo adInfo);
}
