package com.tradplus.ads.open.interstitial;

import com.tradplus.ads.open.FullScreenAdListener;

/**
 * Stand-in for the ad SDK's interstitial listener.
 */
public interface InterstitialAdListener extends FullScreenAdListener {
}
