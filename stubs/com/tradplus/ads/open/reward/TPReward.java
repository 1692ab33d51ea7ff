package com.tradplus.ads.open.reward;

import android.content.Context;
import android.util.Log;

import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.FullScreenAd;

import java.util.Map;

/**
 * Stand-in for the ad SDK's rewarded video, on the stand-in network. The custom params that it
 * is given go with each load, which logs them.
 */
public class TPReward extends FullScreenAd<RewardAdListener> {
    private static final String TAG = "TPReward";
    private Map<String, Object> customParams;

    public TPReward(Context context, String adUnitId) {
        this(context, adUnitId, false);
    }

    public TPReward(Context context, String adUnitId, boolean autoReload) {
        super(adUnitId, autoReload);
    }

    public void setCustomParams(Map<String, Object> params) {
        customParams = params;
    }

    @Override
    protected void onLoaded(TPAdInfo adInfo) {
        Log.i(TAG, "loaded " + adUnitId + " with custom params " + customParams);
        super.onLoaded(adInfo);
    }

    @Override
    protected void onReward(TPAdInfo adInfo) {
        adListener.onAdReward(adInfo);
    }
}
