package com.tradplus.ads.open;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;

/**
 * Stand-in for what the ad SDK's full-screen ads (interstitial, rewarded video, offer wall) share.
 * A shown ad is a full-screen placeholder Dialog: showing it reports the impression, a tap the
 * click, and closing it the reward (where there is one) and the close.
 */
public abstract class FullScreenAd<L extends FullScreenAdListener> {
    private static final String TAG = "FullScreenAd";
    private static final int AD_COLOUR = 0xFF1A237E;

    protected final String adUnitId;
    protected L adListener;
    private final boolean autoReload;
    private TPAdInfo readyAdInfo;

    private final StandInAdLoader loader = new StandInAdLoader() {
        @Override
        protected void loaded(TPAdInfo adInfo) {
            readyAdInfo = adInfo;
            onLoaded(adInfo);
        }

        @Override
        protected void failed(TPAdError adError) {
            adListener.onAdFailed(adError);
        }
    };

    protected FullScreenAd(String adUnitId, boolean autoReload) {
        this.adUnitId = adUnitId;
        this.autoReload = autoReload;
        if (autoReload) {
            loadAd();
        }
    }

    protected void onLoaded(TPAdInfo adInfo) {
        adListener.onAdLoaded(adInfo);
    }

    protected void onReward(TPAdInfo adInfo) {
    }

    public void setAdListener(L listener) {
        adListener = listener;
    }

    public void setAllAdLoadListener(LoadAdEveryLayerListener listener) {
        loader.setAllAdLoadListener(listener);
    }

    public void loadAd() {
        // No request goes out in this stub: any non-empty unit id fills at once, whereas the real
        // SDK requests ads from ad networks.
        loader.load(adUnitId, 320, 480);
    }

    public boolean isReady() {
        return readyAdInfo != null;
    }

    public void entryAdScenario(String sceneId) {
        Log.i(TAG, "entryAdScenario: " + adUnitId + " scene " + sceneId);
    }

    public void showAd(Activity activity, String sceneId) {
        if (readyAdInfo == null) {
            return;
        }
        final TPAdInfo adInfo = readyAdInfo;
        readyAdInfo = null;
        Log.i(TAG, "showAd: " + adUnitId + " scene " + sceneId);
        View adView = StandInAdLoader.placeholder(activity, AD_COLOUR);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adListener.onAdClicked(adInfo);
            }
        });
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(adView);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Every close gives the reward in this stub, even one straight after showing,
                // whereas a real rewarded video rewards only a finished view.
                onReward(adInfo);
                adListener.onAdClosed(adInfo);
                if (autoReload) {
                    loadAd();
                }
            }
        });
        dialog.show();
        adListener.onAdImpression(adInfo);
    }
}
