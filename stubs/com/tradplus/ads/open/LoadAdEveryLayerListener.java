package com.tradplus.ads.open;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;

/**
 * Stand-in for the ad SDK's listener to each step of a load.
 */
public interface LoadAdEveryLayerListener {
    void onAdAllLoaded(boolean isSuccess);

    void oneLayerLoadFailed(TPAdError adError, TPAdInfo adInfo);

    void oneLayerLoaded(TPAdInfo adInfo);

    void onLoadAdStart(TPAdInfo adInfo);

    void onBiddingStart(TPAdInfo adInfo);

    void onBiddingEnd(TPAdInfo adInfo);
}
