package com.tradplus.ads.open;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;

/**
 * Stand-in for the ad SDK's loading: a plain ad network with no network at all, shared by every
 * ad object. A load is posted to the main Looper, never run inside the call that asked for it. It
 * fails for a null or empty ad unit id and fills at once for any other.
 */
public abstract class StandInAdLoader {
    private static final String SOURCE_NAME = "Stand-in network";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LoadAdEveryLayerListener allAdLoadListener;
    private boolean destroyed;

    protected abstract void loaded(TPAdInfo adInfo);

    protected abstract void failed(TPAdError adError);

    public void setAllAdLoadListener(LoadAdEveryLayerListener listener) {
        allAdLoadListener = listener;
    }

    public void load(final String adUnitId, final int width, final int height) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                TPAdInfo adInfo = new TPAdInfo(adUnitId, SOURCE_NAME, width, height);
                if (TextUtils.isEmpty(adUnitId)) {
                    TPAdError adError = new TPAdError("no ad unit id");
                    allAdLoadListener.oneLayerLoadFailed(adError, adInfo);
                    failed(adError);
                    allAdLoadListener.onAdAllLoaded(false);
                    return;
                }
                allAdLoadListener.onLoadAdStart(adInfo);
                allAdLoadListener.oneLayerLoaded(adInfo);
                loaded(adInfo);
                allAdLoadListener.onAdAllLoaded(true);
            }
        });
    }

    /**
     * Stops all later callbacks.
     */
    public void destroy() {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * The plain placeholder that the stand-in shows as an ad: one solid colour and the word "Ad".
     */
    public static TextView placeholder(Context context, int colour) {
        TextView adView = new TextView(context);
        adView.setText("Ad");
        adView.setTextColor(Color.WHITE);
        adView.setTextSize(20);
        adView.setGravity(Gravity.CENTER);
        adView.setBackgroundColor(colour);
        return adView;
    }
}
