package com.tradplus.ads.open.offerwall;

import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.FullScreenAdListener;

/**
 * Stand-in for the ad SDK's offer wall listener.
 */
public interface OfferWallAdListener extends FullScreenAdListener {
    void onAdReward(TPAdInfo adInfo);
}
