package com.tradplus.ads.open.nativead;

import android.content.Context;
import android.util.Log;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.base.bean.TPBaseAd;
import com.tradplus.ads.open.LoadAdEveryLayerListener;
import com.tradplus.ads.open.StandInAdLoader;

/**
 * Stand-in for the ad SDK's native ad, on the stand-in network. A load gives a TPBaseAd that the
 * app shows in its own layout.
 */
public class TPNative {
    private static final String TAG = "TPNative";
    private final String adUnitId;
    private int width = 320;
    private int height = 340;
    private NativeAdListener adListener;
    private TPBaseAd nativeAd;

    private final StandInAdLoader loader = new StandInAdLoader() {
        @Override
        protected void loaded(TPAdInfo adInfo) {
            nativeAd = new TPBaseAd(adInfo, adListener);
            adListener.onAdLoaded(adInfo, nativeAd);
        }

        @Override
        protected void failed(TPAdError adError) {
            adListener.onAdLoadFailed(adError);
        }
    };

    public TPNative(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(NativeAdListener listener) {
        adListener = listener;
    }

    public void setAllAdLoadListener(LoadAdEveryLayerListener listener) {
        loader.setAllAdLoadListener(listener);
    }

    public void setAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void loadAd() {
        // Nothing is fetched in this stub: any non-empty unit id gives a TPBaseAd at once, whereas
        // the real SDK requests native ads from ad networks.
        loader.load(adUnitId, width, height);
    }

    public TPBaseAd getNativeAd() {
        return nativeAd;
    }

    public void entryAdScenario(String sceneId) {
        Log.i(TAG, "entryAdScenario: " + adUnitId + " scene " + sceneId);
    }

    public void onDestroy() {
        nativeAd = null;
        loader.destroy();
    }
}
