package com.tradplus.ads.open;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;

/**
 * Stand-in for what the ad SDK's full-screen ad listeners share.
 */
public interface FullScreenAdListener {
    void onAdLoaded(TPAdInfo adInfo);

    void onAdFailed(TPAdError adError);

    void onAdImpression(TPAdInfo adInfo);

    void onAdClicked(TPAdInfo adInfo);

    void onAdClosed(TPAdInfo adInfo);
}
