package com.tradplus.ads.open.reward;

import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.FullScreenAdListener;

/**
 * Stand-in for the ad SDK's rewarded video listener.
 */
public interface RewardAdListener extends FullScreenAdListener {
    void onAdReward(TPAdInfo adInfo);

    void onAdVideoError(TPAdInfo adInfo);
}
