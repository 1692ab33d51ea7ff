/*
 * Bridges an interstitial ad to Unity. The class is its own ad listener and layer listener, and it
 * is registered when requestInterstitial first creates the TPInterstitial. Each callback
 * serializes the ad info to JSON and emits a matching Unity event. Requests and shows are posted
 * to the UI thread. Until the first request creates the instance, isReady returns false, and show
 * and entryAdScenario do nothing.
 */
package com.tradplus.ads.unity;

import android.app.Activity;
import android.util.Log;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.common.serialization.JSON;
import com.tradplus.ads.open.LoadAdEveryLayerListener;
import com.tradplus.ads.open.interstitial.InterstitialAdListener;
import com.tradplus.ads.open.interstitial.TPInterstitial;

public class InterstitialUnityPlugin extends TradplusUnityPlugin implements LoadAdEveryLayerListener, InterstitialAdListener {

    private static final String TAG = "InterstitialUnityPlugin";

    public InterstitialUnityPlugin(String adUnitId) {
        super(adUnitId);
    }

    /**
     * Null until the first request; after that it is reused for every later load.
     */
    TPInterstitial tpInterstitial;

    public void entryAdScenario() {
        if (tpInterstitial != null) {
            tpInterstitial.entryAdScenario("");
        }
    }

    public void entryAdScenario(String sceneId) {
        if (tpInterstitial != null) {
            tpInterstitial.entryAdScenario(sceneId);
        }
    }

    public boolean isReady() {
        if (tpInterstitial == null) {
            return false;
        }
        return tpInterstitial.isReady();
    }

    /**
     * Posted to the UI thread; nothing is loaded when mAdUnitId is null.
     */
    public void request(final boolean autoReload) {
        TradplusUnityPlugin.runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdUnitId == null) {
                    return;
                }
                requestInterstitial(getActivity(), mAdUnitId, autoReload);
            }
        });

    }

    /**
     * Same as request(boolean), but takes the auto-reload choice from the inherited mAutoReload.
     */
    public void request() {
        TradplusUnityPlugin.runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdUnitId == null) {
                    return;
                }
                requestInterstitial(getActivity(), mAdUnitId, mAutoReload);
            }
        });

    }

    /**
     * Does nothing if no request has created the interstitial yet; the sceneId is passed through
     * to showAd.
     */
    public void show(final String sceneId) {
        TradplusUnityPlugin.runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tpInterstitial != null) {
                    tpInterstitial.showAd(getActivity(), sceneId);
                }
            }
        });
    }

    public void show() {
        TradplusUnityPlugin.runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tpInterstitial != null) {
                    tpInterstitial.showAd(getActivity(),"");
                }
            }
        });
    }

    /**
     * The callbacks below run once requestInterstitial has registered this instance through
     * setAdListener and setAllAdLoadListener.
     */
    @Override
    public void onAdLoaded(TPAdInfo tpAdInfo) {
        Log.i(TAG, "onAdLoaded: ");
        UnityEvent.onInterstitialAdLoaded.Emit(JSON.toJSONString(tpAdInfo));
    }

    @Override
    public void onAdFailed(TPAdError tpAdError) {
        Log.i(TAG, "onAdFailed: msg :" + tpAdError.getErrorMsg());
        // Without an ad unit id, the failure is only logged and not sent to Unity.
        if (mAdUnitId == null) {
            return;
        }
        UnityEvent.onInterstitialAdFailed.Emit(mAdUnitId, tpAdError.getErrorMsg());
    }

    @Override
    public void onAdImpression(TPAdInfo tpAdInfo) {
        Log.i(TAG, "onAdImpression: ");
        UnityEvent.onInterstitialAdImpression.Emit(JSON.toJSONString(tpAdInfo));
    }

    @Override
    public void onAdClosed(TPAdInfo tpAdInfo) {
        Log.i(TAG, "onAdClosed: ");
        UnityEvent.onInterstitialAdClosed.Emit(JSON.toJSONString(tpAdInfo));
    }

    @Override
    public void onAdClicked(TPAdInfo tpAdInfo) {
        Log.i(TAG, "onAdClicked: ");
        UnityEvent.onInterstitialAdClicked.Emit(JSON.toJSONString(tpAdInfo));
    }

    @Override
    public void onAdAllLoaded(boolean isSuccess) {
        Log.i(TAG, "onAdAllLoaded: isSuccess :" + isSuccess);
        // Sends the overall result as "true" or "false" together with the ad unit id.
        UnityEvent.onInterstitialAdAllLoaded.Emit(String.valueOf(isSuccess), mAdUnitId);
    }

    @Override
    public void oneLayerLoadFailed(TPAdError tpAdError, TPAdInfo tpAdInfo) {
        Log.i(TAG, "oneLayerLoadFailed: ");
        UnityEvent.oneInterstitialLayerLoadFailed.Emit(JSON.toJSONString(tpAdInfo), tpAdError.getErrorMsg());
    }

    @Override
    public void oneLayerLoaded(TPAdInfo tpAdInfo) {
        Log.i(TAG, "oneLayerLoaded: ");
        UnityEvent.oneInterstitialLayerLoaded.Emit(JSON.toJSONString(tpAdInfo));
    }

    @Override
    public void onBiddingStart(TPAdInfo tpAdInfo) {
        Log.i(TAG, "onBiddingStart: ");
        UnityEvent.onInterstitialBiddingStart.Emit(JSON.toJSONString(tpAdInfo));
    }

    @Override
    public void onBiddingEnd(TPAdInfo tpAdInfo) {
        Log.i(TAG, "onBiddingEnd: ");
        UnityEvent.onInterstitialBiddingEnd.Emit(JSON.toJSONString(tpAdInfo));
    }

    @Override
    public void onLoadAdStart(TPAdInfo tpAdInfo) {
        Log.i(TAG, "onLoadAdStart: ");
        UnityEvent.onInterstitialLoadAdStart.Emit(JSON.toJSONString(tpAdInfo));
    }

    /**
     * Only the first call uses activity and autoReload, to build the instance and attach this
     * class as both listeners. Later calls only call loadAd on the existing instance.
     */
    public void requestInterstitial(Activity activity, String adUnitID, boolean autoReload) {
        if (tpInterstitial == null) {
            Log.i(TAG, "autoReload: " + autoReload);
            Log.i(TAG, "new TPInterstitial: loadAd " + adUnitID);
            // With autoReload, the instance is built with the flag and loadAd is not called here.
            // Without it, loading starts explicitly below.
            if (autoReload) {
                tpInterstitial = new TPInterstitial(activity, adUnitID, autoReload);
                tpInterstitial.setAdListener(this);
                tpInterstitial.setAllAdLoadListener(this);
            } else {
                tpInterstitial = new TPInterstitial(activity, adUnitID);
                tpInterstitial.setAdListener(this);
                tpInterstitial.setAllAdLoadListener(this);
                tpInterstitial.loadAd();
            }
        } else {
            // Reached on every request after the first; for example, a second request(false)
            // reloads the same unit without attaching the listeners again.
            Log.i(TAG, "tpInterstitial: loadAd " + adUnitID);
            tpInterstitial.loadAd();
        }
    }

}
