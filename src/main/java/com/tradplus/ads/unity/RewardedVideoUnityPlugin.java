/*
 * Wraps one rewarded-ad unit for Unity. Request and show calls from Unity are posted to the UI
 * thread, where a single TPReward is created on first use and then reused. The object registers
 * itself as both the ad listener and the per-layer load listener, and each callback forwards a
 * UnityEvent carrying either the ad info as JSON or the unit id and error text. Custom params
 * stored by setCustomParams are pushed to TPReward before a load, so they must be set before the
 * request they should apply to.
 */
package com.tradplus.ads.unity;

import android.app.Activity;
import android.util.Log;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.common.serialization.JSON;
import com.tradplus.ads.common.util.Json;
import com.tradplus.ads.open.LoadAdEveryLayerListener;
import com.tradplus.ads.open.reward.RewardAdListener;
import com.tradplus.ads.open.reward.TPReward;

import java.util.HashMap;

public class RewardedVideoUnityPlugin extends TradplusUnityPlugin implements LoadAdEveryLayerListener, RewardAdListener {
    private static final String TAG = "RewardedVideoPlugin";
    /**
     * Null until the first requestRewardVideo, so before that show, isReady and entryAdScenario do
     * nothing or return false.
     */
    TPReward tpReward;
    /**
     * Holds at most the keys user_id and custom_data. While it is empty, nothing is pushed to
     * TPReward.
     */
    private HashMap<String, Object> customParams = new HashMap<>();

    public RewardedVideoUnityPlugin(String adUnitId) {
        super(adUnitId);
    }

    /**
     * Uses the inherited mAutoReload flag rather than one supplied by the caller.
     */
    public void request() {
        TradplusUnityPlugin.runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestRewardVideo(TradplusUnityPlugin.getActivity(), mAdUnitId, mAutoReload);
            }
        });
    }

    /**
     * The flag only matters on the first call, where it picks the TPReward constructor. Once
     * tpReward exists, the request only reloads and the flag is ignored.
     */
    public void request(final boolean autoReload) {
        TradplusUnityPlugin.runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestRewardVideo(TradplusUnityPlugin.getActivity(), mAdUnitId, autoReload);
            }
        });
    }

    /**
     * Without a scenario an empty string is passed to showAd.
     */
    public void show() {
        TradplusUnityPlugin.runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tpReward != null) {
                    tpReward.showAd(TradplusUnityPlugin.getActivity(), "");
                }
            }
        });
    }

    public void show(final String scenario) {
        TradplusUnityPlugin.runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tpReward != null) {
                    tpReward.showAd(TradplusUnityPlugin.getActivity(), scenario);
                }
            }
        });
    }

    /**
     * Runs on the calling thread, unlike request and show, which post to the UI thread.
     */
    public boolean isReady() {

        if (tpReward == null) {
            return false;
        }
        return tpReward.isReady();
    }


    /**
     * Reached on the UI thread through the request overloads. There are three paths: a first call
     * with autoReload, a first call without it (which loads explicitly), and any later call (which
     * only reloads). The listeners are attached before any load starts, so early callbacks reach
     * this object.
     */
    public void requestRewardVideo(Activity context, String adUnitId, boolean autoReload) {
        if (tpReward == null) {
            Log.i(TAG, "autoReload: " + autoReload);
            Log.i(TAG, "new TPReward: loadAd " + adUnitId);
            // The auto-reload branch passes the flag to the constructor and makes no loadAd call
            // itself; the custom params still go with the loads the constructor starts.
            if (autoReload) {
                tpReward = new TPReward(context, adUnitId, autoReload);
                tpReward.setAdListener(this);
                tpReward.setAllAdLoadListener(this);
                if (!customParams.isEmpty()) {
                    tpReward.setCustomParams(customParams);
                }
            } else {
                tpReward = new TPReward(context, adUnitId);
                tpReward.setAdListener(this);
                tpReward.setAllAdLoadListener(this);
                if (!customParams.isEmpty()) {
                    tpReward.setCustomParams(customParams);
                }
                tpReward.loadAd();
            }
        } else {
            Log.i(TAG, "tpReward: loadAd " + adUnitId);
            // Params are re-sent on every reload, so values set after the first request still
            // reach later loads.
            if (!customParams.isEmpty()) {
                tpReward.setCustomParams(customParams);
            }
            tpReward.loadAd();
        }
    }

    /**
     * Does nothing before the first request has created tpReward.
     */
    public void entryAdScenario(String scenario) {
        if (tpReward != null) {
            tpReward.entryAdScenario(scenario);
        }
    }

    public void entryAdScenario() {
        if (tpReward != null) {
            tpReward.entryAdScenario("");
        }
    }

    /**
     * Sends two arguments, the flag as "true" or "false" and then the unit id. The event is
     * dropped when the id is null.
     */
    @Override
    public void onAdAllLoaded(boolean isSuccess) {
        Log.i(TAG, "onAdAllLoaded: isSuccess :" + isSuccess);
        if (mAdUnitId == null) {
            return;
        }
        UnityEvent.onRewardedVideoAdAllLoaded.Emit(String.valueOf(isSuccess), mAdUnitId);
    }

    @Override
    public void oneLayerLoaded(TPAdInfo tpAdInfo) {
        Log.i(TAG, "oneLayerLoaded: ");
        // Layer and lifecycle callbacks send the whole TPAdInfo serialized as one JSON string
        // argument.
        UnityEvent.oneRewardedVideoLayerLoaded.Emit(JSON.toJSONString(tpAdInfo));
    }

    @Override
    public void oneLayerLoadFailed(TPAdError tpAdError, TPAdInfo tpAdInfo) {
        Log.i(TAG, "oneLayerLoadFailed: msg :" + tpAdError.getErrorMsg());
        // Sends the info JSON first and the error message second.
        UnityEvent.oneRewardedVideoLayerLoadFailed.Emit(JSON.toJSONString(tpAdInfo), tpAdError.getErrorMsg());
    }

    @Override
    public void onLoadAdStart(TPAdInfo tpAdInfo) {
        Log.i(TAG, "onLoadAdStart: ");
        UnityEvent.onRewardedVideoLoadAdStart.Emit(JSON.toJSONString(tpAdInfo));
    }

    @Override
    public void onBiddingStart(TPAdInfo tpAdInfo) {
        Log.i(TAG, "onBiddingStart: ");
        UnityEvent.onRewardedVideoBiddingStart.Emit(JSON.toJSONString(tpAdInfo));
    }

    @Override
    public void onBiddingEnd(TPAdInfo tpAdInfo) {
        Log.i(TAG, "onBiddingEnd: ");
        UnityEvent.onRewardedVideoBiddingEnd.Emit(JSON.toJSONString(tpAdInfo));
    }

    @Override
    public void onAdLoaded(TPAdInfo tpAdInfo) {
        Log.i(TAG, "onAdLoaded: ");
        UnityEvent.onRewardedVideoAdLoaded.Emit(JSON.toJSONString(tpAdInfo));
    }

    /**
     * Unlike the other callbacks, this one sends the ad unit id instead of the ad info, followed
     * by the error message.
     */
    @Override
    public void onAdFailed(TPAdError tpAdError) {
        Log.i(TAG, "onAdFailed: msg :" + tpAdError.getErrorMsg());
        if (mAdUnitId == null) {
            return;
        }
        UnityEvent.onRewardedVideoAdFailed.Emit(mAdUnitId, tpAdError.getErrorMsg());
    }

    @Override
    public void onAdImpression(TPAdInfo tpAdInfo) {
        Log.i(TAG, "onAdImpression: ");
        UnityEvent.onRewardedVideoAdImpression.Emit(JSON.toJSONString(tpAdInfo));

    }

    @Override
    public void onAdReward(TPAdInfo tpAdInfo) {
        Log.i(TAG, "onAdReward: ");
        UnityEvent.onRewardedVideoAdReward.Emit(JSON.toJSONString(tpAdInfo));
    }

    @Override
    public void onAdVideoError(TPAdInfo tpAdInfo) {
        Log.i(TAG, "onAdVideoError: ");
        UnityEvent.onRewardedVideoAdVideoError.Emit(JSON.toJSONString(tpAdInfo));
    }

    @Override
    public void onAdClosed(TPAdInfo tpAdInfo) {
        Log.i(TAG, "onAdClosed: ");
        UnityEvent.onRewardedVideoAdClosed.Emit(JSON.toJSONString(tpAdInfo));
    }

    @Override
    public void onAdClicked(TPAdInfo tpAdInfo) {
        Log.i(TAG, "onAdClicked: ");
        UnityEvent.onRewardedVideoAdClicked.Emit(JSON.toJSONString(tpAdInfo));
    }

    /**
     * Expects a JSON object, for example {"user_id":"u1","custom_data":"x"}, which stores both
     * values. A missing key stores null. Both values are read and cast before either put, so any
     * exception leaves both keys unchanged.
     */
    public void setCustomParams(String map) {
        Log.i(TAG, "setCustomParams: map" + map);
        try {
            String userId = (String) Json.jsonStringToMap(map).get("user_id");
            String customData = (String) Json.jsonStringToMap(map).get("custom_data");
            customParams.put("user_id", userId);
            customParams.put("custom_data", customData);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
